// Stand-in for the Facebook SDK's app events: it prints what it is told.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        System.out.println("facebook: activateApp " + application.getPackageName());
    }
}
