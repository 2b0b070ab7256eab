/*
 * Exercises the Unity-facing entry points: GameActivity.TakePhoto with the camera and the gallery,
 * and the extFunc, payFeedback, createRole, roleUpgrade and pay calls that GameSDKManager hands to
 * the loaded bridge. Each test scripts its steps with run, then checks the printed trace, the
 * files written or the requests the server recorded.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Unity's calls through GameSDKManager and the avatar photo ([bridge]). */
public class BridgeTest extends GameTestBase {

    /**
     * Writes a 200 by 150 single-colour PNG to a temporary file, used as the picture an outside
     * app hands back; its width of 200 lets a test tell an untouched photo from a cropped one.
     */
    private File photo() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(200, 150, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    @Test
    public void aCameraPhotoIsCroppedAndSavedAsPng() throws Exception {
        File dir = Files.createTempDirectory("avatars").toFile();
        run("com.velvato.game.GameActivity.TakePhoto(\"takeCamera\", \"42\", \"" + dir + "\", 128, 80)",
                "grant android.permission.CAMERA");
        assertPrinted("started: another app: android.media.action.IMAGE_CAPTURE");
        // Two answers are given: the first returns the camera shot and the second the crop that
        // follows it.
        run("answer -1 " + photo(), "answer -1 " + photo(), "wait 300");
        assertPrinted("started: another app: com.android.camera.action.CROP content://com.velvato.game.fileprovider/external/temp.jpg");
        assertPrinted("unity: driver.OnSelectAvatarComplete(" + dir + "/42.png)");
        // The saved avatar is 128 wide, the 128 passed to TakePhoto, not the 200 of the source
        // photo.
        assertEquals(128, BitmapFactory.decodeFile(dir + "/42.png").getWidth());
    }

    @Test
    public void aGalleryPhotoIsSavedAsItIs() throws Exception {
        File dir = Files.createTempDirectory("avatars").toFile();
        run("grant android.permission.CAMERA", "com.velvato.game.GameActivity.TakePhoto(\"takeGallery\", \"43\", \"" + dir + "\", 0, 80)",
                "answer -1 " + photo(), "wait 300");
        assertPrinted("unity: driver.OnSelectAvatarComplete(" + dir + "/43.png)");
        // With 0 in that place and the gallery as source, the file keeps the photo's width of 200.
        assertEquals(200, BitmapFactory.decodeFile(dir + "/43.png").getWidth());
    }

    @Test
    public void extraFunctionsReachFacebookLineCustomerServiceAndBinding() throws Exception {
        guestLogin();
        File list = new File(Environment.getExternalStorageDirectory(), "Android/data/com.velvato.game/files/fb_to_invite_friend_list.txt");
        list.getParentFile().mkdirs();
        // The invite list file holds ids separated by a comma; the test expects Unity to receive
        // them joined by "#@$" instead.
        Files.write(list.toPath(), "20001,20002".getBytes("UTF-8"));
        run("com.velvato.game.sdks.GameSDKManager.extFunc(\"fbshare\", \"{\\\"toUrl\\\":\\\"http://localhost/page/event\\\"}\")", "wait 300",
                "tap OK", "com.velvato.game.sdks.GameSDKManager.extFunc(\"getInvitableFriends\", \"\")", "wait 300",
                "com.velvato.game.sdks.GameSDKManager.extFunc(\"fb_invite_friends\", \"\")", "wait 300",
                "com.velvato.game.sdks.GameSDKManager.extFunc(\"lineshare\", \"{\\\"content\\\":\\\"hi\\\"}\")",
                "install jp.naver.line.android", "com.velvato.game.sdks.GameSDKManager.extFunc(\"lineshare\", \"{\\\"content\\\":\\\"hi\\\"}\")",
                "com.velvato.game.sdks.GameSDKManager.extFunc(\"CustomerService\", \"\")",
                "com.velvato.game.sdks.GameSDKManager.extFunc(\"bind\", \"{\\\"content\\\":\\\"Please bind\\\"}\")", "screen");
        assertPrinted("unity: driver.FacebookShareResult({\"status\":\"success\"})");
        assertPrinted("unity: driver.FacebookInviteResult(20001#@$20002)");
        assertPrinted("facebook: game request \"Velvato\" to [20001, 20002]");
        assertPrinted("unity: driver.FacebookInviteResult()");
        // Before the share app's package is installed, lineshare shows this toast; after the
        // install, the same call starts a SEND intent aimed at that package.
        assertPrinted("toast: 安裝了LINE才能進行分享");
        assertPrinted("started: another app: android.intent.action.SEND ComponentInfo{jp.naver.line.android/");
        // Customer service refuses here because this test never enters the game, so no server has
        // been chosen.
        assertPrinted("toast: No server yet: enter the game first");
        assertPrinted("tv_dialog_content TextView \"Please bind\"");
    }

    @Test
    public void reportsReachTheTrackersAndTheServerAndBadJsonIsIgnored() throws Exception {
        guestLogin();
        run(ShopTest.ENTER, "wait 300",
                "com.velvato.game.sdks.GameSDKManager.payFeedback(\"{\\\"diam\\\":301}\")",
                "com.velvato.game.sdks.GameSDKManager.createRole(\"{\\\"roleName\\\":\\\"Hero\\\"}\")",
                "com.velvato.game.sdks.GameSDKManager.roleUpgrade(\"" + ShopTest.ENTER.split("\\(\"", 2)[1].replace("\\\"level\\\":3", "\\\"level\\\":26"),
                "com.velvato.game.sdks.GameSDKManager.roleUpgrade(\"" + ShopTest.ENTER.split("\\(\"", 2)[1].replace("\\\"level\\\":3", "\\\"level\\\":27"),
                "com.velvato.game.sdks.GameSDKManager.createRole(\"{}\")", "com.velvato.game.sdks.GameSDKManager.pay(\"{}\")");
        // The server must have received the server id and the role name from the enter and
        // createRole calls.
        assertEquals("2", server.requests("/api/user/set_server").get(0).get("serverid"));
        assertEquals("Hero", server.requests("/api/user/set_role").get(0).get("rolename"));
        assertPrinted("appsflyer: trackEvent af_purchase {af_currency=TWD, af_revenue=150,");
        assertPrinted("appsflyer: trackEvent createRole");
        assertPrinted("appsflyer: trackEvent Lv26 {}");
        assertTrue(!out().contains("Lv27"));
        // The second createRole, with an empty JSON object, must not add a second event, and the
        // empty pay must not open the deposits screen.
        assertEquals(1, out().split("appsflyer: trackEvent createRole").length - 1);
        assertTrue(!out().contains("started: DepositsActivity"));
    }
}
