// Stand-in for ARCore (needs a camera device and the ARCore service app, neither of which exist
// on this JVM): the camera of a Frame, with the tracking state it had in that
// frame (ArSceneView.trackingState when the frame was made).
package com.google.ar.core;

public class Camera {
    private final TrackingState trackingState;

    public Camera(TrackingState trackingState) {
        this.trackingState = trackingState;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }
}
