// Stand-in for the Facebook SDK's sign-in: it signs the stand-in account in (see FacebookSdk) and
// answers the callback registered last, on the main thread after the call returns.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        System.out.println("facebook: log in " + permissions);
        final AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.accountId());
        FacebookSdk.post(() -> {
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
