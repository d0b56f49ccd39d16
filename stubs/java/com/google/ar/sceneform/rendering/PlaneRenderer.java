// Stand-in for Sceneform (not served, and its renderer needs ARCore and a GPU): only whether plane drawing is enabled.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    private boolean enabled = true;

    public PlaneRenderer() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
