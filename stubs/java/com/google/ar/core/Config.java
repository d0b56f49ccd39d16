// Stand-in for ARCore (needs a camera device and the ARCore service app, neither of which exist
// on this JVM): the session settings the code sets, kept as they are set.
package com.google.ar.core;

public class Config {
    private UpdateMode updateMode = UpdateMode.BLOCKING;
    private PlaneFindingMode planeFindingMode = PlaneFindingMode.HORIZONTAL;
    private FocusMode focusMode = FocusMode.FIXED;

    public Config(Session session) {
    }

    public UpdateMode getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(UpdateMode updateMode) {
        this.updateMode = updateMode;
    }

    public PlaneFindingMode getPlaneFindingMode() {
        return planeFindingMode;
    }

    public void setPlaneFindingMode(PlaneFindingMode planeFindingMode) {
        this.planeFindingMode = planeFindingMode;
    }

    public FocusMode getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(FocusMode focusMode) {
        this.focusMode = focusMode;
    }

    public enum UpdateMode { BLOCKING, LATEST_CAMERA_IMAGE }

    public enum PlaneFindingMode { DISABLED, HORIZONTAL }

    public enum FocusMode { FIXED, AUTO }
}
