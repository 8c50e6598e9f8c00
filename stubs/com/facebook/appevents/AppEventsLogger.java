/*
 * Stand-in for the Facebook SDK's app event logging (an ad service): activation is logged here and
 * sent nowhere.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "app events activated for " + application.getPackageName());
    }
}
