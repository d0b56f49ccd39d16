// Stand-in for ARCore (needs a camera device and the ARCore service app, neither of which exist
// on this JVM): one frame, holding the camera as it was for that frame.
package com.google.ar.core;

public class Frame {
    private final Camera camera;

    public Frame(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
