// Stand-in for the Wazz advertising SDK (the ad service is not rebuilt here): an ad is ready after
// loadAd(true) and no longer once it is shown.
package org.wazzapps.sdk;

import android.app.Activity;

public class WazzAdvertising {
    private boolean mReady;

    public WazzAdvertising(Activity activity) {}

    public void loadAd(boolean show) {
        mReady = show;
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void showAd() {
        mReady = false;
    }
}
