/*
 * Drives the launched game through the host's command language and checks what reaches the
 * captured output: callbacks to Unity, started screens and other apps, and the clipboard and audio
 * state. Each test starts with GameActivity already launched by the base class. It issues calls
 * with run, which settles the looper after every command. It then searches the printed text or
 * reads Android system services directly.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;

import com.solvemex.gamesdk.P7725SDK;
import com.solvemex.gamesdk.thirdPartySDK.SDKThirdParty;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The game's own Unity calls on GameActivity ([build]). */
public class GameActivityTest extends GameTestBase {

    @Test
    public void startBringsUpTheSdkAndInitAnswersUnity() throws Exception {
        // The base class has already launched GameActivity, so before any call the SDK must hold
        // this test's application as its context and the third-party singleton must exist.
        assertTrue(P7725SDK._context == app && SDKThirdParty.getSingleton() != null);
        assertPrinted("chartboost: onCreate GameActivity");
        run("com.velvato.game.sdks.GameSDKManager.init()");
        assertPrinted("unity: driver.SDKKitOnResponse(1_success)");
    }

    @Test
    public void batteryChangesReachUnity() throws Exception {
        // The broadcast command turns level=57 and scale=100 into int extras, because both match
        // the digits pattern. The receiver registered by the first call therefore gets numbers,
        // not strings.
        run("com.velvato.game.GameActivity.RegisterBattery()",
                "broadcast android.intent.action.BATTERY_CHANGED level=57 scale=100");
        assertPrinted("unity: driver.SetBattery(57-100)");
    }

    @Test
    public void voiceIsRecordedOnceTheMicrophoneIsAllowed() throws Exception {
        // The 3000 zero bytes are the microphone input; the recorded file's length is later
        // compared with this size.
        File mic = File.createTempFile("mic", ".raw");
        Files.write(mic.toPath(), new byte[3000]);
        File text = File.createTempFile("mic", ".txt");
        Files.write(text.toPath(), "hello there".getBytes("UTF-8"));
        File voice = new File(mic.getParent(), "voice.raw");
        // The two set commands store the file paths as system properties before StartSound. Grant
        // then delivers a permission result to any screen whose last request named RECORD_AUDIO,
        // and the wait lets recording run before StopSound writes voice.raw.
        run("set iflytek.microphone " + mic, "set iflytek.text " + text,
                "com.velvato.game.GameActivity.StartSound()", "grant " + Manifest.permission.RECORD_AUDIO, "wait 100",
                "com.velvato.game.GameActivity.StopSound(\"" + voice + "\")");
        assertEquals(3000, voice.length());
        assertPrinted("unity: driver.SetRecognizer(3000-hello there)");
        // the recognizer ends by itself after two seconds of silence, before StopSound
        run("com.velvato.game.GameActivity.StartSound()", "wait 2500",
                "com.velvato.game.GameActivity.StopSound(\"" + voice + "\")");
        // Splitting on the expected callback gives one more piece than there are matches, so
        // subtracting one counts them. Two means the second recording, ended by silence, also
        // reported.
        assertEquals(2, out().split("SetRecognizer\\(3000-hello there\\)").length - 1);
    }

    @Test
    public void textIsCopiedToTheClipboard() throws Exception {
        run("com.velvato.game.GameActivity.CopyToClipboard(\"p1\")");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("p1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void qqInviteListOpensTheTmastAddress() throws Exception {
        run("com.velvato.game.GameActivity.qqInviteList()");
        // No activity of the app's own package matches this VIEW intent, so launch prints it as
        // another app along with the intent's data.
        assertPrinted("started: another app: android.intent.action.VIEW tmast://webview?url=http%3A%2F%2Fgameopt.qq.com");
    }

    @Test
    public void deviceAndAppFactsReachUnity() throws Exception {
        // The Java literal puts \\| into the command text, and the Call parser drops each escaping
        // backslash. GetProcessInfo therefore receives the regex \| and splits on a literal pipe.
        run("com.velvato.game.GameActivity.getSDKType()", "com.velvato.game.GameActivity.getApkVersionAndName()",
                "com.velvato.game.GameActivity.getSystemMemory()", "com.velvato.game.GameActivity.getMetaValue(\"sdk_type\")",
                "com.velvato.game.GameActivity.GetProcessInfo(\"com.other|com.velvato.game\", \"\\\\|\")",
                "com.velvato.game.sdks.GameSDKGoogleplayTw.PackName()");
        assertPrinted("unity: driver.SetSDKType(GameSDKGoogleplayTw)\nunity: driver.SetApkInfo(1.0)");
        assertPrinted("unity: driver.SetVersion(v1.0)");
        // Only the callback's opening is checked; the memory figures after it are not compared.
        assertPrinted("unity: driver.SetMemoryInfo(");
        assertPrinted("return: GameSDKGoogleplayTw");
        assertPrinted("unity: driver.OnGetProcessInfo(com.velvato.game)");
        assertPrinted("return: com.velvato.game");
    }

    @Test
    public void musicVolumeGoesToTheMaximumAndBack() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 3 lets the test tell a restored earlier level apart from the maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Calling with 1 twice checks that the second call does not replace the remembered level
        // with the maximum. If it did, the 0 call below could not bring back 3.
        run("com.velvato.game.GameActivity.SetAudioVolume(1)", "com.velvato.game.GameActivity.SetAudioVolume(1)");
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        run("com.velvato.game.GameActivity.SetAudioVolume(0)");
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theGameEndsWithoutABatteryReceiver() throws Exception {
        // RegisterBattery never ran in this test, so finishing checks that shutdown copes with no
        // receiver. Settle lets follow destroy the screen and print it.
        GameActivity.This.finish();
        host.settle(50);
        assertPrinted("finished: GameActivity");
    }

    @Test
    public void iatResultsJoinTheirWords() {
        // The first candidate of each word group is kept, so 今天 and 天气 are joined and 金天 is
        // dropped. Input that does not parse yields an empty string.
        assertEquals("今天天气", JsonParser.parseIatResult(
                "{\"ws\":[{\"cw\":[{\"w\":\"今天\"},{\"w\":\"金天\"}]},{\"cw\":[{\"w\":\"天气\"}]}]}"));
        assertEquals("", JsonParser.parseIatResult("not json"));
    }
}
