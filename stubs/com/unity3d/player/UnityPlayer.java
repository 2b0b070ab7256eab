// Stand-in for the Unity engine's UnityPlayer: a message for a game object is printed,
// one line a message, as "unity: object.method(payload)".
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        System.out.println("unity: " + gameObject + "." + method + "(" + payload + ")");
    }
}
