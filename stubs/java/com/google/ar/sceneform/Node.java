// Stand-in for Sceneform (not served, and its renderer needs ARCore and a GPU): a scene node keeping its renderable and touch listener.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import com.google.ar.sceneform.rendering.ViewRenderable;

public class Node {
    private ViewRenderable renderable;
    private OnTouchListener onTouchListener;

    public void setRenderable(ViewRenderable renderable) {
        this.renderable = renderable;
    }

    public ViewRenderable getRenderable() {
        return renderable;
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    public interface OnTouchListener {
        boolean onTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }
}
