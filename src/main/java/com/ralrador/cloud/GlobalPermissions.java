/*
 * Wraps runtime permission checks and requests behind a lazily created, synchronized singleton.
 * Callers ask allPermissionsGranted first and, when it is false, call requestPermissions. The
 * user's answer then arrives through the activity's permission result callback under the
 * requestCode passed here.
 */
package com.ralrador.cloud;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class GlobalPermissions {

    private static GlobalPermissions instance;

    private GlobalPermissions() {

    }

    /**
     * Synchronized so that two threads calling this first at the same moment cannot build two
     * instances.
     */
    public static synchronized GlobalPermissions getInstance() {
        if (instance == null) {
            instance = new GlobalPermissions();
        }
        return instance;
    }

    public synchronized void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True when no permission in the array is missing, so an empty array counts as all granted.
     */
    public synchronized boolean allPermissionsGranted(Activity activity, String[] permissions) {
        return getPermissionsNotGranted(activity, permissions).length == 0;
    }

    /**
     * Checks each permission against the application context and keeps the ones not granted, in
     * input order. A name listed twice appears twice if it is ungranted.
     */
    private synchronized String[] getPermissionsNotGranted(Activity activity, String[] permissions) {
        List<String> ungrantedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permission);
            }
        }
        return ungrantedPermissions.toArray(new String[0]);
    }

}
