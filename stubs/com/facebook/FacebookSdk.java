// Stand-in for the social network's SDK set-up call: plain, nothing is sent anywhere.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
