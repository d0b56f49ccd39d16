// Stand-in for arcore-location (not served; it places Sceneform nodes by GPS through ARCore): a node
// placed at a longitude and latitude, with the distance it is drawn within.
package uk.co.appoly.arcorelocation;

import com.google.ar.sceneform.Node;

public class LocationMarker {
    public final double longitude;
    public final double latitude;
    public final Node node;
    private int onlyRenderWhenWithin = Integer.MAX_VALUE;

    public LocationMarker(double longitude, double latitude, Node node) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.node = node;
    }

    /** Distance in metres. */
    public void setOnlyRenderWhenWithin(int onlyRenderWhenWithin) {
        this.onlyRenderWhenWithin = onlyRenderWhenWithin;
    }

    public int getOnlyRenderWhenWithin() {
        return onlyRenderWhenWithin;
    }
}
