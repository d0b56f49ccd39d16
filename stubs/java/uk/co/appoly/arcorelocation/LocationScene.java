// Stand-in for arcore-location (not served; it places Sceneform nodes by GPS through ARCore): keeps the
// markers added to mLocationMarkers, counts the frames given to processFrame (processFrameCalls,
// lastProcessedFrame) and whether it is paused; nothing is placed or drawn.
package uk.co.appoly.arcorelocation;

import android.content.Context;

import com.google.ar.core.Frame;
import com.google.ar.sceneform.ArSceneView;

import java.util.ArrayList;

public class LocationScene {
    public ArrayList<LocationMarker> mLocationMarkers = new ArrayList<>();
    public int processFrameCalls;
    public Frame lastProcessedFrame;
    private boolean paused;

    public LocationScene(Context context, ArSceneView arSceneView) {
    }

    public void processFrame(Frame frame) {
        processFrameCalls++;
        lastProcessedFrame = frame;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
