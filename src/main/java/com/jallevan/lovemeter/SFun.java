package com.jallevan.lovemeter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small values in the app's SharedPreferences and decides whether the Wazz ad is due.
 */
public class SFun {

    /**
     * The Wazz ad shows at launch at most once in this many milliseconds (one day).
     */
    public static final long WAZZ_AD_INTERVAL = 24 * 60 * 60 * 1000L;

    private final SharedPreferences mPrefs;

    public SFun(Context context) {
        mPrefs = context.getSharedPreferences("sfun", Context.MODE_PRIVATE);
    }

    public void setVar(String name, String value) {
        mPrefs.edit().putString(name, value).apply();
    }

    /**
     * True when no show time is stored under "wazzad_showtime", or it is older than WAZZ_AD_INTERVAL.
     */
    public boolean checkWazzAdShow() {
        String showTime = mPrefs.getString("wazzad_showtime", null);
        return showTime == null || System.currentTimeMillis() - Long.parseLong(showTime) > WAZZ_AD_INTERVAL;
    }
}
