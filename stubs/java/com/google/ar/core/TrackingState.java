// Stand-in for ARCore (needs a camera device and the ARCore service app, neither of which exist
// on this JVM): whether the camera pose is being tracked.
package com.google.ar.core;

public enum TrackingState { TRACKING, PAUSED, STOPPED }
