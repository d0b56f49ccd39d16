// Stand-in for Sceneform (not served, and its renderer needs ARCore and a GPU): the node a touch hit, as handed to a Node's touch listener.
package com.google.ar.sceneform;

public class HitTestResult {
    private final Node node;

    public HitTestResult(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
