// Stand-in for ARCore (needs a camera device and the ARCore service app, neither of which exist
// on this JVM): a session that is always available and keeps the Config it is
// configured with (getConfig()).
package com.google.ar.core;

import android.content.Context;

public class Session {
    private Config config;

    public Session(Context context) {
    }

    public void configure(Config config) {
        this.config = config;
    }

    /** The Config last given to configure, or null before that. */
    public Config getConfig() {
        return config;
    }
}
