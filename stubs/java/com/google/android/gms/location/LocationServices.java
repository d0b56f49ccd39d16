// Stand-in for Google Play services location (the fused provider needs the Play services app on
// the device): hands out a FusedLocationProviderClient for a context.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
