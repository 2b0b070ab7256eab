/*
 * Checks the exit screen, Facebook share, invites and friend lookup, and LINE share. The tests mix
 * scripted run steps with direct calls to the share activities' static methods. The direct calls
 * take the top activity as host and a callback that writes into a local array or list. The test
 * then waits so the callback has fired before it asserts on those values, the recorded output or
 * the fake server's requests.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvemex.gamesdk.ShareByFacebookActivity;
import com.solvemex.gamesdk.ShareByLINEActivity;
import com.solvemex.gamesdk.entity.FbInvitableUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The exit screen, Facebook share and invites, LINE share ([share]). */
public class ShareTest extends GameTestBase {

    @Test
    public void exitShowsThePromoAndEndsTheGameOnlyWhenConfirmed() throws Exception {
        guestLogin();
        run("com.velvato.game.sdks.GameSDKManager.quitGame(\"\")", "wait 300", "screen");
        assertPrinted("started: ExitActivity");
        assertPrinted("server: GET /img/exit.png");
        // the picture starts 70 units down the 360-unit-high box
        android.view.View box = host.find("rl_exit");
        // The expected margin scales 70/360 by the box's real height, with a tolerance of 1 for
        // rounding; a 720-high box gives 140.
        assertEquals(box.getLayoutParams().height * 70 / 360f,
                ((android.view.ViewGroup.MarginLayoutParams) host.find("iv_content").getLayoutParams()).topMargin, 1);
        // Tapping the picture opens the promo page in another app, and cancel leaves the game
        // running.
        run("tap iv_content", "tap btn_cancel");
        assertPrinted("started: another app: android.intent.action.VIEW http://localhost/page/promo");
        assertTrue(!out().contains("finished: GameActivity"));
        // Only after entering a scene and confirming with btn_exit does exit report logout and
        // finish the game.
        run(ShopTest.ENTER, "wait 300", "com.velvato.game.sdks.GameSDKManager.quitGame(\"\")", "wait 300", "tap btn_exit", "wait 300");
        assertPrinted("status=logout");
        assertPrinted("finished: GameActivity");
    }

    @Test
    public void facebookShareSignsInAndReportsThePost() throws Exception {
        // A one-element array lets the lambda store the code, since a captured local must be
        // effectively final.
        int[] state = new int[1];
        ShareByFacebookActivity.show(host.top(), 101, "http://localhost/page/event", (requestCode, stateCode) -> state[0] = stateCode);
        run("wait 300", "screen");
        assertEquals(200, state[0]);
        assertPrinted("facebook: share http://localhost/page/event");
        assertPrinted("message TextView \"Shared\"");
        // Reset to -1 so the empty-link call can show whether the callback fires at all; the value
        // stays -1.
        state[0] = -1;
        ShareByFacebookActivity.show(host.top(), 101, "", (requestCode, stateCode) -> state[0] = stateCode);
        run("wait 300");
        assertEquals(-1, state[0]);
    }

    @Test
    public void invitesGoToThePickedFriendsOrTheGivenIds() throws Exception {
        List<String> picked = new ArrayList<>();
        ShareByFacebookActivity.showInvateView(host.top(), 103, (requestCode, stateCode, ids) -> picked.addAll(ids));
        run("wait 300");
        // The picker hands back both friend ids in order.
        assertEquals(List.of("20001", "20002"), picked);
        List<String> results = new ArrayList<>();
        ShareByFacebookActivity.inviteFriends(host.top(), 11, "20001,20002", (requestCode, result) -> results.add(result));
        run("wait 300");
        ShareByFacebookActivity.inviteFriends(host.top(), 11, "", (requestCode, result) -> results.add(result));
        run("wait 300");
        ShareByFacebookActivity.inviteFriends(host.top(), 11, null, (requestCode, result) -> results.add(result));
        run("wait 300");
        // A comma list of ids succeeds, while an empty string and null each report failed. There
        // is one result per call, in call order.
        assertEquals(List.of("success", "failed", "failed"), results);
        List<FbInvitableUser> friends = new ArrayList<>();
        ShareByFacebookActivity.getGameFriends(host.top(), 1, (requestCode, all) -> friends.addAll(all));
        run("wait 300");
        assertEquals(2, friends.size());
    }

    @Test
    public void lineGetsTheTextOrThePictureOnlyWhenInstalled() throws Exception {
        // Without the LINE package installed, shareText only shows a toast.
        assertTrue(!ShareByLINEActivity.checkLineInstalled(app));
        run("com.solvemex.gamesdk.ShareByLINEActivity.shareText(activity, \"hi\")");
        assertPrinted("toast: Not install Line");
        run("install jp.naver.line.android", "com.solvemex.gamesdk.ShareByLINEActivity.shareText(activity, \"hi\")",
                "com.solvemex.gamesdk.ShareByLINEActivity.shareImage(activity, \"" + android.os.Environment.getExternalStorageDirectory() + "/a.jpg\")",
                "com.solvemex.gamesdk.ShareByLINEActivity.share(activity, \"my t\", \"c\", \"http://u\")");
        // Once installed, the text and the picture go out as SEND intents aimed at that package,
        // so the count is 2.
        assertEquals(2, out().split("started: another app: android.intent.action.SEND ComponentInfo\\{jp.naver.line.android/").length - 1);
        // another app is handed the picture through the app's file provider, not as a file path
        assertPrinted("stream content://com.velvato.game.fileprovider/external/a.jpg");
        // share joins title, content and link with %0A newlines in a VIEW URI, encoding the space
        // as %20 and the link's colon and slashes.
        assertPrinted("started: another app: android.intent.action.VIEW line://msg/text/my%20t%0Ac%0Ahttp%3A%2F%2Fu");
    }
}
