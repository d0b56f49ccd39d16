// Stand-in for Sceneform (not served, and its renderer needs ARCore and a GPU): a plain FrameLayout
// that draws nothing. While resumed (after setupSession), it delivers a frame to its scene's update
// listeners at once and then every 33 ms through the main looper, so frames come as the looper's
// clock advances; doFrame delivers one directly. Each frame's camera has the tracking state held
// in the public field trackingState at that moment (TRACKING unless a test changes it).
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.ar.core.Camera;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends FrameLayout {
    private static final long FRAME_INTERVAL_MS = 33;

    /** The tracking state the camera of each following frame reports. */
    public TrackingState trackingState = TrackingState.TRACKING;

    private final Scene scene = new Scene();
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            doFrame(SystemClock.elapsedRealtimeNanos());
            mainHandler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };
    private Session session;
    private Frame arFrame;
    private boolean resumed;
    private long lastFrameTimeNanos;

    public ArSceneView(Context context) {
        super(context);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public Scene getScene() {
        return scene;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    /** The frame being delivered or last delivered; null before the first one. */
    public Frame getArFrame() {
        return arFrame;
    }

    /** True between resume() and pause(). */
    public boolean isResumed() {
        return resumed;
    }

    public void resume() {
        if (!resumed) {
            resumed = true;
            mainHandler.post(nextFrame);
        }
    }

    public void pause() {
        resumed = false;
        mainHandler.removeCallbacks(nextFrame);
    }

    /** Makes a frame with the current tracking state and hands it to the scene's update listeners. */
    public void doFrame(long frameTimeNanos) {
        if (session == null) {
            return;
        }
        long deltaNanos = lastFrameTimeNanos == 0 ? 0 : frameTimeNanos - lastFrameTimeNanos;
        lastFrameTimeNanos = frameTimeNanos;
        arFrame = new Frame(new Camera(trackingState));
        scene.dispatchUpdate(new FrameTime(frameTimeNanos, deltaNanos));
    }
}
