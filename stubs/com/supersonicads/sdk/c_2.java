// Stand-in for the ad mediation SDK's offer-wall entry, under the short name the app calls it by:
// a() gives the one instance, a(activity) is plain.
package com.supersonicads.sdk;

import android.app.Activity;

public class c_2 {

    private static final c_2 INSTANCE = new c_2();

    public static c_2 a() {
        return INSTANCE;
    }

    public void a(Activity activity) {
    }
}
