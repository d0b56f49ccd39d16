// Stand-in for ARCore (needs a camera device and the ARCore service app, neither of which exist
// on this JVM): the exception type the code catches; the stand-in never throws it.
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends Exception {
    public UnavailableSdkTooOldException() {
    }

    public UnavailableSdkTooOldException(String message) {
        super(message);
    }
}
