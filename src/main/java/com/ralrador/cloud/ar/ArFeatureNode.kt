package com.ralrador.cloud.ar

import com.google.ar.sceneform.Node

/*
An ArFeatureNode is just a scene view node that knows what feature it is representing
 */
class ArFeatureNode(featureName: String) : Node() {
    /**
     * Touch handlers cast the hit node back to this type to read it.
     */
    val featureName = featureName
}
