// Stand-in for Sceneform (not served, and its renderer needs ARCore and a GPU): gives the size, in scene units, a ViewRenderable's view takes.
package com.google.ar.sceneform.rendering;

import android.view.View;

import com.google.ar.sceneform.math.Vector3;

public interface ViewSizer {
    Vector3 getSize(View view);
}
