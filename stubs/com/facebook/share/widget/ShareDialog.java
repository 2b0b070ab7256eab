// Stand-in for the Facebook SDK's share dialog: the stand-in account posts the link, and the
// callback gets the new post's id on the main thread after show returns.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static int posts;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareLinkContent content) {
        System.out.println("facebook: share " + content.getContentUrl());
        final boolean signedIn = AccessToken.getCurrentAccessToken() != null;
        final String postId = FacebookSdk.accountId() + "_" + (++posts);
        FacebookSdk.post(() -> {
            if (signedIn) {
                callback.onSuccess(new Sharer.Result(postId));
            } else {
                callback.onError(new FacebookException("Not signed in"));
            }
        });
    }
}
