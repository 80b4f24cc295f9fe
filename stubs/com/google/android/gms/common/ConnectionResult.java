// Stand-in for Google Play Services' ConnectionResult (not rebuilt here): the one code AdManager compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
