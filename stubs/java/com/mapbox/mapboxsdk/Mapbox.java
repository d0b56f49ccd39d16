// Stand-in for the Mapbox Maps SDK (a native OpenGL renderer that can't run on this JVM): keeps the
// application context it is started with; the access token is kept but never used.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;

    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        // A new application (e.g. the next test's) replaces the one kept before.
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new Mapbox(applicationContext, accessToken);
        }
        return instance;
    }

    /** The application context given to getInstance, or null before it has been called. */
    public static Context getApplicationContext() {
        return instance == null ? null : instance.context;
    }

    public static String getAccessToken() {
        return instance == null ? null : instance.accessToken;
    }
}
