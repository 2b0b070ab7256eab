/*
 * Drives the login screens end to end through scripted steps given to run, then checks the text
 * the harness records through out() and assertPrinted, along with shared preferences and the fake
 * game server. Each test opens the flow with the scripted login call, then taps, types, waits and
 * presses back on the screens it opens. The stored privacy-agreement flag holds back any request,
 * so register sets it directly before it fills the register panel. The login, list and password
 * tests create their saved accounts through register first.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

/** The login screens from the Unity call, and the account screen's jobs ([login]). */
public class LoginTest extends GameTestBase {

    private void register(String name, String password) throws Exception {
        // Marks the agreement as given so the register request is not held back. commit writes it
        // synchronously, before the flow starts.
        app.getSharedPreferences("FloatAdsManager", Context.MODE_PRIVATE).edit().putBoolean("ACTION_AGREE_PRIVACY", true).commit();
        run("com.velvato.game.sdks.GameSDKManager.login()", "tap btn_to_login",
                "tap btn_to_register", "type et_register_input_username " + name, "type et_register_input_pass " + password,
                "type et_register_input_passok " + password, "type et_register_input_email " + name + "@example.com",
                "tap btn_register", "wait 400", "tap btn_mydialog_ok", "wait 400");
    }

    @Test
    public void nothingIsSentUntilThePlayerAgrees() throws Exception {
        // Before any agreement, tapping quick login must send nothing, so register_quick must be
        // absent from the output.
        run("com.velvato.game.sdks.GameSDKManager.login()", "tap btn_to_quick_login");
        assertFalse(out().contains("/api/user/register_quick"));
        // Agreeing and tapping again both stores the flag and lets the request through. The 600
        // wait covers the server reply and the call into the game.
        run("tap Agree", "tap btn_to_quick_login", "wait 600");
        assertTrue(app.getSharedPreferences("FloatAdsManager", Context.MODE_PRIVATE).getBoolean("ACTION_AGREE_PRIVACY", false));
        assertPrinted("server: POST /api/user/register_quick");
        assertPrinted("unity: driver.SetLoginInfo(");
    }

    @Test
    public void theAgreementAndThePolicyOpenFromTheDialog() throws Exception {
        run("com.velvato.game.sdks.GameSDKManager.login()", "tap btn_agree_privacy", "screen");
        assertPrinted("page http://localhost/page/privacy");
        run("back", "tap btn_agree_clause", "screen");
        assertPrinted("finished: ClauseActivity");
        // After one page closes and the other opens, the agreement dialog must still be on screen.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertPrinted("page http://localhost/page/clause");
    }

    @Test
    public void facebookLoginReachesUnity() throws Exception {
        // Before any Facebook login, CheckNeedBind answers with the string false, which is the
        // baseline for the check at the end.
        assertEquals("false", com.velvato.game.sdks.GameSDKGoogleplayTw.CheckNeedBind());
        // With the server stopped, the first Facebook attempt fails and shows the toast.
        server.stop();
        run("com.velvato.game.sdks.GameSDKManager.login()", "tap btn_to_quick_login", "tap Agree", "tap btn_to_fblogin", "wait 600");
        assertPrinted("toast: Login failed");
        // a second try after a failed one asks Facebook for the profile again
        server = new gameserver.GameServer(80, app.getString(R.string.com_7725_sdkProtocolToken)).start();
        run("tap btn_to_fblogin", "wait 600");
        assertPrinted("server: POST /api/user/openid");
        assertPrinted("\"openUid\":\"10001\"");
        assertEquals("true", com.velvato.game.sdks.GameSDKGoogleplayTw.CheckNeedBind());
    }

    @Test
    public void registeredAccountLogsInAgainWithItsSavedToken() throws Exception {
        register("alice", "secret1");
        assertPrinted("server: POST /api/user/register {email=alice@example.com, password=secret1, username=alice}");
        // Logging in again with no password typed must go through login_auto with the saved token.
        run("com.velvato.game.sdks.GameSDKManager.login()", "tap btn_to_login", "tap btn_login", "wait 400");
        assertPrinted("server: POST /api/user/login_auto");
        assertEquals("false", com.velvato.game.sdks.GameSDKGoogleplayTw.CheckNeedBind());
    }

    @Test
    public void passwordLoginChecksTheFieldsAndThePassword() throws Exception {
        register("alice", "secret1");
        // An empty password field is caught on the device with a toast, before any request.
        run("com.velvato.game.sdks.GameSDKManager.login()", "tap btn_to_login", "type et_login_input_username bob",
                "type et_login_input_pass", "tap btn_login");
        assertPrinted("toast: Enter the password");
        run("type et_login_input_username alice", "type et_login_input_pass wrong", "tap btn_login", "wait 400", "screen");
        assertPrinted("tv_mydialog_message TextView \"Wrong account name or password\"");
        run("tap btn_mydialog_ok", "type et_login_input_pass secret1", "tap btn_login", "wait 400");
        // The password reaches the server as the MD5 hex of what was typed, so the expected prefix
        // is computed the same way with commons-codec.
        assertPrinted("server: POST /api/user/login {password=" + org.apache.commons.codec.digest.DigestUtils.md5Hex("secret1"));
        assertPrinted("finished: LoginActivity");
    }

    @Test
    public void savedAccountsArePickedFromTheList() throws Exception {
        register("alice", "secret1");
        register("bob", "secret2");
        run("com.velvato.game.sdks.GameSDKManager.login()", "tap btn_to_login", "tap btn_login_showList", "tap alice",
                "screen");
        assertPrinted("finished: UserListActivity");
        assertPrinted("et_login_input_username EditText \"alice\"");
        // the back key goes back a step: from the list, the register and password panels, then to the login screen
        run("tap btn_login_showList", "back", "tap btn_to_register", "back", "tap tv_to_findpass", "back");
        // Splitting on the marker and subtracting one counts its occurrences. Picking alice gives
        // one and the back on the reopened list gives the second, so the total is 2.
        assertEquals(2, out().split("finished: UserListActivity").length - 1);
        // Looking up the login panel checks that the back steps ended on it.
        host.find("ll_login");
        run("back");
        assertTrue(host.top() instanceof com.solvemex.gamesdk.LoginProActivity);
    }

    @Test
    public void forgottenAndChangedPasswords() throws Exception {
        register("alice", "secret1");
        run("com.velvato.game.sdks.GameSDKManager.login()", "tap btn_to_login", "tap tv_to_findpass",
                "type et_findpass_input_username alice", "type et_findpass_input_email alice@example.com",
                "tap btn_findpass_ok", "wait 400", "screen");
        assertPrinted("\"The password was sent to your e-mail\"");
        run("tap btn_mydialog_ok", "tap btn_findpass_back", "tap tv_to_changepass", "type et_changepass_input_username alice",
                "type et_changepass_input_pass secret1", "type et_changepass_input_passnew secret9", "tap btn_changepass_ok",
                "wait 400", "screen");
        assertPrinted("\"Password changed\"");
        // The new password is checked directly through UserManager, whose login returns JSON; code
        // 1 is expected for secret9.
        assertEquals(1, new com.solvemex.gamesdk.manager.UserManager(app, null).login("alice", "secret9").getInt("code"));
    }

    @Test
    public void customerServiceOpensFromTheAccountScreen() throws Exception {
        run("com.velvato.game.sdks.GameSDKManager.login()", "tap btn_to_quick_login", "tap Agree", "tap btn_to_login",
                "tap tv_to_customer");
        assertPrinted("started: CustomerServiceActivity");
    }

    @Test
    public void stoppingTheGameClosesTheLoginScreenAndFocusOpensItAgain() throws Exception {
        // the game under the translucent permissions screen comes back with it
        run("home", "return");
        assertEquals(2, out().split("chartboost: onResume GameActivity").length - 1);
        // Home while the login screen is open finishes it and stops the game a second time.
        // Returning starts the login screen again, so it is started twice in all.
        run("back", "com.velvato.game.sdks.GameSDKManager.login()", "home", "wait 300");
        assertPrinted("finished: LoginProActivity");
        assertEquals(2, out().split("chartboost: onStop GameActivity").length - 1);
        assertEquals(1, out().split("started: LoginProActivity").length - 1);
        run("return", "wait 300");
        assertEquals(2, out().split("started: LoginProActivity").length - 1);
    }
}
