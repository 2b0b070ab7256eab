// Stand-in for the AppsFlyer attribution service, which can't be had here: it prints what it is
// told, one line a call, as "appsflyer: ...".
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String currencyCode;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
        System.out.println("appsflyer: startTracking devKey=" + devKey);
    }

    public void reportTrackSession(Context context) {
        System.out.println("appsflyer: reportTrackSession");
    }

    public void setCollectIMEI(boolean collect) {
        System.out.println("appsflyer: setCollectIMEI " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        System.out.println("appsflyer: setCollectAndroidID " + collect);
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Nothing is sent anywhere; the event is only printed, with any currency set earlier appended.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        System.out.println("appsflyer: trackEvent " + eventName + " " + eventValues
                + (currencyCode == null ? "" : " currency=" + currencyCode));
    }
}
