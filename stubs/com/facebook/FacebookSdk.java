// Stand-in for the Facebook SDK (sign-in and social service), which can't be had here.
// The signed-in account is the one named by the system properties "facebook.id" and
// "facebook.name"; its friends are "facebook.friends" (id:name pairs joined by commas).
// Every answer is posted to the main thread after the call returns, as the real SDK answers later.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSdk {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void sdkInitialize(Context context) {
        System.out.println("facebook: sdkInitialize " + context.getPackageName());
    }

    public static void post(Runnable answer) {
        MAIN.post(answer);
    }

    public static String accountId() {
        return System.getProperty("facebook.id", "10001");
    }

    static String accountName() {
        return System.getProperty("facebook.name", "Player One");
    }

    /** The account's friends as the Graph API lists them: id, name and picture. */
    public static JSONArray friends() {
        JSONArray friends = new JSONArray();
        for (String pair : System.getProperty("facebook.friends", "20001:Friend A,20002:Friend B").split(",")) {
            String[] idName = pair.split(":", 2);
            if (idName.length < 2) {
                continue;
            }
            try {
                JSONObject picture = new JSONObject().put("data",
                        new JSONObject().put("url", "http://graph.facebook.example/" + idName[0] + "/picture"));
                friends.put(new JSONObject().put("id", idName[0]).put("name", idName[1]).put("picture", picture));
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        return friends;
    }
}
