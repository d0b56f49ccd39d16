// Stand-in for the AWS SDK (Cognito sign-in and the Polly speech service are cloud services that
// can't be reached here): the audio format the code asks for.
package com.amazonaws.services.polly.model;

public enum OutputFormat {
    Mp3("mp3");

    private final String value;

    OutputFormat(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
