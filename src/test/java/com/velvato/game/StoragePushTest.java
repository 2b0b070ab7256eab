/*
 * Drives the app with the base class's run commands and checks what it prints and what the test
 * server records. It covers an avatar upload and download through BosController, an upload of a
 * file that is absent, and the notices that KJPushManager's service pulls when alarms fire.
 */
package com.velvato.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Avatar storage and push notifications ([storage-push]). */
public class StoragePushTest extends GameTestBase {

    @Test
    public void anAvatarIsStoredAndComesBack() throws Exception {
        // These four bytes are the whole avatar, so their MD5 hex below is the etag that both
        // results must carry.
        File avatar = File.createTempFile("avatar", ".png");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3, 4});
        File dir = Files.createTempDirectory("avatars").toFile();
        run("com.velvato.game.BosController.Instance.Init(\"ak\",\"sk\")",
                "com.velvato.game.BosController.Instance.UploadImage(\"42\", \"" + avatar + "\")", "wait 800",
                "com.velvato.game.BosController.Instance.DownLoadImage(\"42\", \"" + dir + "\")", "wait 800");
        String etag = org.apache.commons.codec.digest.DigestUtils.md5Hex(new byte[]{1, 2, 3, 4});
        assertPrinted("unity: driver.OnUploadAvatarResult(" + etag + ")");
        // The download result joins the user id and the etag with '#', and the file lands as
        // 42.png in the given directory.
        assertPrinted("unity: driver.OnDownloadAvatarResult(42#" + etag + ")");
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(dir, "42.png").toPath()));
    }

    @Test
    public void aMissingFileGivesAnEmptyResult() throws Exception {
        run("com.velvato.game.BosController.Instance.Init(\"ak\",\"sk\")",
                "com.velvato.game.BosController.Instance.UploadImage(\"43\", \"/nothing/here.png\")", "wait 500");
        // An absent source file gives an empty etag rather than an error.
        assertPrinted("unity: driver.OnUploadAvatarResult()");
    }

    @Test
    public void pulledNoticesAreShownOnceWhenDue() throws Exception {
        run("com.velvato.game.push.KJPushManager.create().startWork(activity, com.velvato.game.push.MyReceiver.class, \"dev1\", \"http://localhost/push/pull\")");
        assertPrinted("unity: driver.SetCustomPushOpen()");
        assertPrinted("service: PullService com.velvato.game.push.service.pull_service");
        run("alarms", "wait 1500", "alarms", "alarms", "wait 200");
        assertEquals("dev1", server.requests("/push/pull").get(0).get("imei"));
        assertEquals(1, server.requests("/push/pull").size());
        // Splitting on the notice line and subtracting one counts its copies, so exactly one
        // notice is shown after three alarms; the later notice is not yet due and must not appear.
        assertEquals(1, out().split("notification: Hello dev1 \\| Your daily reward is ready\n").length - 1);
        assertEquals(-1, out().indexOf("notification: Tomorrow"));
    }
}
