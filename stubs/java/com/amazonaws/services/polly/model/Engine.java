// Stand-in for the AWS SDK (Cognito sign-in and the Polly speech service are cloud services that
// can't be reached here): the speech engine the code asks for.
package com.amazonaws.services.polly.model;

public enum Engine {
    Neural("neural");

    private final String value;

    Engine(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
