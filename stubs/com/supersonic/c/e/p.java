// Stand-in for the ad mediation SDK's agent, under the short name the app calls it by: plain.
package com.supersonic.c.e;

import android.app.Activity;

public class p {

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }
}
