// Stand-in for the AWS SDK (Cognito sign-in and the Polly speech service are cloud services that
// can't be reached here): the region the code names.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1("us-east-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
