// Stand-in for the social network's app event logger: plain, nothing is sent anywhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
