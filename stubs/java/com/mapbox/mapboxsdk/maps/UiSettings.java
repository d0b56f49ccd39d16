// Stand-in for the Mapbox Maps SDK (a native OpenGL renderer that can't run on this JVM): keeps
// whether the map's gestures are enabled.
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    /** False once setAllGesturesEnabled(false) has been called. */
    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
