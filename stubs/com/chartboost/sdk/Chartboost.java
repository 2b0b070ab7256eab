// Stand-in for the Chartboost ad service, which can't be had here: it prints what it is told,
// one line a call, as "chartboost: ...".
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        System.out.println("chartboost: start appId=" + appId);
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        System.out.println("chartboost: logging " + level);
    }

    public static void onCreate(Activity activity) {
        print("onCreate", activity);
    }

    public static void onStart(Activity activity) {
        print("onStart", activity);
    }

    public static void onResume(Activity activity) {
        print("onResume", activity);
    }

    public static void onPause(Activity activity) {
        print("onPause", activity);
    }

    public static void onStop(Activity activity) {
        print("onStop", activity);
    }

    public static void onDestroy(Activity activity) {
        print("onDestroy", activity);
    }

    /**
     * Always false here, since no ad is ever shown; the real SDK returns true when the press
     * closed an ad.
     */
    public static boolean onBackPressed() {
        System.out.println("chartboost: onBackPressed");
        return false;
    }

    private static void print(String call, Activity activity) {
        System.out.println("chartboost: " + call + " " + activity.getClass().getSimpleName());
    }
}
