// Stand-in for the ad mediation SDK's offer-wall entry, under the short name the app calls it by:
// a() gives the one instance, a(activity) is plain.
package com.supersonicads.sdk;

import android.app.Activity;

public class c_2 {

    private static c_2 instance;

    public static synchronized c_2 a() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public void a(Activity activity) {
    }
}
