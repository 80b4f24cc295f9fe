// Stand-in for Google Play Services' GooglePlayServicesUtil (not rebuilt here): the services always report available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
