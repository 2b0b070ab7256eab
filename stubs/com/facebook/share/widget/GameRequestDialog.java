// Stand-in for the Facebook SDK's game request dialog: a request with recipients goes to them; one
// without (the friend picker) goes to every friend of the stand-in account. The callback gets the
// recipients on the main thread after show returns.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    private FacebookCallback<Result> callback;

    public static class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        final List<String> recipients = new ArrayList<>();
        if (content.getRecipients() != null) {
            recipients.addAll(content.getRecipients());
        } else {
            JSONArray friends = FacebookSdk.friends();
            for (int i = 0; i < friends.length(); i++) {
                recipients.add(friends.optJSONObject(i).optString("id"));
            }
        }
        System.out.println("facebook: game request \"" + content.getMessage() + "\" to " + recipients);
        FacebookSdk.post(() -> callback.onSuccess(new Result(recipients)));
    }
}
