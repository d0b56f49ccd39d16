// Stand-in for ARCore (needs a camera device and the ARCore service app, neither of which exist
// on this JVM): the exception type the code catches; the stand-in never throws it.
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
    public CameraNotAvailableException() {
    }

    public CameraNotAvailableException(String message) {
        super(message);
    }
}
