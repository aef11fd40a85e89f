// Stand-in for the ad SDK's banner listener: only the callback this app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
