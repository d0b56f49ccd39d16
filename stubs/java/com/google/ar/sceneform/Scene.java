// Stand-in for Sceneform (not served, and its renderer needs ARCore and a GPU): the scene of an ArSceneView; it keeps its update listeners and
// calls them on each frame the view delivers.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public class Scene {
    private final List<OnUpdateListener> onUpdateListeners = new ArrayList<>();

    Scene() {
    }

    public void addOnUpdateListener(OnUpdateListener onUpdateListener) {
        onUpdateListeners.add(onUpdateListener);
    }

    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(onUpdateListeners)) {
            listener.onUpdate(frameTime);
        }
    }

    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }
}
