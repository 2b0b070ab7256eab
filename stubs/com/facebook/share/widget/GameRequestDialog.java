// Stand-in for the Facebook SDK's game request dialog: a request with recipients goes to them; one
// without (the friend picker) goes to every friend of the stand-in account. A recipient who is not
// a friend of the account is refused (onError). The callback gets the recipients on the main thread
// after show returns.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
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
        final List<String> friends = new ArrayList<>();
        JSONArray list = FacebookSdk.friends();
        for (int i = 0; i < list.length(); i++) {
            friends.add(list.optJSONObject(i).optString("id"));
        }
        final List<String> recipients = new ArrayList<>();
        if (content.getRecipients() != null) {
            // the service takes the recipients as one comma-separated "to" list
            for (String to : content.getRecipients()) {
                recipients.addAll(Arrays.asList(to.split(",", -1)));
            }
        } else {
            recipients.addAll(friends);
        }
        System.out.println("facebook: game request \"" + content.getMessage() + "\" to " + recipients);
        if (!friends.containsAll(recipients)) {
            FacebookSdk.post(() -> callback.onError(new FacebookException("Not a friend among " + recipients)));
            return;
        }
        FacebookSdk.post(() -> callback.onSuccess(new Result(recipients)));
    }
}
