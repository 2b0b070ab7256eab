package com.velvato.game;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.solvemex.gamesdk.UserDeclare;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Starts the game as the device does (Application, then GameActivity) beside the game-server
 * stand-in, and drives it with the host example's commands; what the app prints is kept.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected Application app;
    protected GameServer server;
    protected HostExample.Host host;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream console;

    @Before
    public void startGame() throws Exception {
        console = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        app = RuntimeEnvironment.getApplication();
        server = new GameServer(80, app.getString(R.string.com_7725_sdkProtocolToken)).start();
        UserDeclare.setUser(null);
        // the heartbeat keeps the first context it is given, which was the last test's application
        java.lang.reflect.Field heart = com.solvemex.gamesdk.manager.HeartManager.class.getDeclaredField("heartManager");
        heart.setAccessible(true);
        heart.set(null, null);
        // so is the bridge's user from the last login callback
        java.lang.reflect.Field user = com.velvato.game.sdks.GameSDKGoogleplayTw.class.getDeclaredField("user");
        user.setAccessible(true);
        user.set(null, null);
        // and the file provider's roots, which lie in the last test's storage
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        host = new HostExample.Host(app);
        host.launch(new Intent(app, GameActivity.class), null, -1);
        host.settle(50);
    }

    @After
    public void stopGame() {
        server.stop();
        System.setOut(console);
    }

    /** Runs host example commands, each followed by a short settle as the host example does. */
    protected void run(String... commands) throws Exception {
        for (String command : commands) {
            host.command(command);
            host.settle(150);
        }
    }

    /** What was printed since the game started. */
    protected String out() {
        return new String(printed.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    protected void assertPrinted(String expected) {
        assertTrue("expected \"" + expected + "\" in:\n" + out(), out().contains(expected));
    }

    /** A guest logs in through the login screen. */
    protected void guestLogin() throws Exception {
        run("com.velvato.game.sdks.GameSDKManager.login()", "tap btn_to_quick_login", "tap Agree",
                "tap btn_to_quick_login", "wait 600");
        assertPrinted("unity: driver.SetLoginInfo(");
    }
}
