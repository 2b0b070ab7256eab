/*
 * Tests the floating button, the menu it opens, the account screens under the user centre, and
 * customer service. Most tests log in, enter the game with ShopTest.ENTER and add the button, then
 * tap through views by id and match the printed screen dump or toasts. Some also check the server
 * directly through UserManager or HttpUtils.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.solvemex.gamesdk.floats.FloatManager;
import com.solvemex.gamesdk.floats.FloatMenuMainActivity;
import com.solvemex.gamesdk.manager.UserManager;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The floating button and menu, the account screens and customer service ([float]). */
public class FloatTest extends GameTestBase {

    @Before
    public void noButtonYet() throws Exception {
        // the button is added once a process; each test is a new process for the app
        java.lang.reflect.Field added = FloatManager.class.getDeclaredField("mLimit");
        // setAccessible is needed because mLimit is private; set(null, 0) works because the field
        // is static.
        added.setAccessible(true);
        added.set(null, 0);
    }

    private void guestInGameWithTheButton() throws Exception {
        guestLogin();
        inGameWithTheButton();
    }

    /**
     * Used after a guest login and also after a login with a registered account.
     */
    private void inGameWithTheButton() throws Exception {
        // The overlay permission is granted before init so the button's window can be added; the
        // dump must then list a FloatView window.
        run(ShopTest.ENTER, "wait 300", "grant android.permission.SYSTEM_ALERT_WINDOW",
                "com.solvemex.gamesdk.floats.FloatManager.init(activity, 200)", "wait 300", "screen");
        assertPrinted("-- window FloatView");
    }

    @Test
    public void theButtonsPopupOpensEachTabOfTheMenu() throws Exception {
        guestInGameWithTheButton();
        run("tap FloatView", "tap tv_strategy_left", "wait 300", "screen");
        assertPrinted("started: FloatMenuMainActivity");
        // The first tab loads a URL whose redirect_url carries the customer page, percent-encoded.
        assertPrinted("redirect_url=http%3A%2F%2Flocalhost%2Fpage%2Fcustomer%3Ffrom%3Dsdk");
        run("back", "tap FloatView", "tap tv_fans_left", "wait 300", "screen");
        assertPrinted("page http://localhost/page/fans");
        run("back", "tap FloatView", "tap tv_personal_left", "wait 300", "screen");
        // The personal tab shows the account name of the logged-in guest.
        assertPrinted("user_center_username TextView \"Account:guest1001\"");
    }

    @Test
    public void eachTabShowsOnlyItsPageAndCustomerServiceTakesAnUpload() throws Exception {
        guestInGameWithTheButton();
        run("tap FloatView", "tap tv_strategy_left", "wait 300");
        FloatMenuMainActivity menu = (FloatMenuMainActivity) host.top();
        TabHost tabs = menu.findViewById(android.R.id.tabhost);
        // Switches tabs on the TabHost directly rather than by tapping, then checks that only the
        // current tab's fragment is visible.
        tabs.setCurrentTab(1);
        run("wait 200");
        List<Fragment> pages = menu.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0).isHidden() && !pages.get(1).isHidden());
        tabs.setCurrentTab(0);
        run("wait 200");
        assertTrue(!pages.get(0).isHidden() && pages.get(1).isHidden());
        // the page asks for a file as Android 5.0 and later do, and gets the picked one
        WebView web = (WebView) host.find("webview_content");
        List<Uri> picked = new ArrayList<>();
        // The callback collects the Uris the chooser returns; the answer step below supplies the
        // picked file, and the list must then hold exactly that file's Uri.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked.addAll(Arrays.asList(uris)), null);
        File picture = File.createTempFile("pic", ".png");
        run("wait 100", "answer -1 " + picture);
        assertEquals(List.of(Uri.fromFile(picture)), picked);
    }

    @Test
    public void aGuestIsBoundFromTheUserCentre() throws Exception {
        guestInGameWithTheButton();
        // The first binding_ok tap, with every field empty, must be refused with the account-name
        // toast. Each later tap fills in more fields and meets the next check in order: password
        // again, then mismatch, then success.
        run("tap FloatView", "tap tv_personal_left", "tap user_center_binding_username", "wait 200", "tap binding_ok");
        assertPrinted("started: FloatDetailMainActivity");
        assertPrinted("toast: Enter the account name");
        run("type binding_username bound2", "type binding_password pw1234", "tap binding_ok");
        assertPrinted("toast: Enter the password again");
        run("type binding_password_again pw9999", "type binding_email b2@example.com", "tap binding_ok");
        assertPrinted("toast: The passwords do not match");
        run("type binding_password_again pw1234", "tap binding_ok", "wait 500", "screen");
        assertPrinted("tv_mydialog_message TextView \"Account bound\"");
        run("tap btn_mydialog_ok", "wait 200", "screen");
        assertPrinted("user_center_username TextView \"Account:bound2\"");
    }

    @Test
    public void changingThePasswordNeedsTheOldOneAndTheServer() throws Exception {
        new UserManager(app, null).register("carol", "pw1", "c@example.com");
        app.getSharedPreferences("FloatAdsManager", 0).edit().putBoolean("ACTION_AGREE_PRIVACY", true).commit();
        // Logs in through the SDK's own login screen with the account registered above, not as a
        // guest.
        run("com.velvato.game.sdks.GameSDKManager.login()", "tap btn_to_login", "type et_login_input_username carol",
                "type et_login_input_pass pw1", "tap btn_login", "wait 500");
        inGameWithTheButton();
        run("tap FloatView", "tap tv_personal_left", "tap user_center_change_password", "wait 200",
                "type change_password_password_old nope", "type change_password_password_new pw2", "tap change_password_ok",
                "wait 500", "screen");
        assertPrinted("tv_mydialog_message TextView \"Wrong old password\"");
        run("tap btn_mydialog_ok", "type change_password_password_old pw1", "tap change_password_ok", "wait 500", "screen");
        assertPrinted("tv_mydialog_message TextView \"Password changed\"");
        // Confirms at the server that the new password now works.
        assertEquals(1, new UserManager(app, null).login("carol", "pw2").getInt("code"));
        // With the server stopped, the next change must end with the no-answer message rather than
        // success.
        server.stop();
        run("tap btn_mydialog_ok", "tap user_center_change_password", "wait 200", "type change_password_password_old pw2",
                "type change_password_password_new pw3", "tap change_password_ok", "wait 500", "screen");
        assertPrinted("tv_mydialog_message TextView \"The server did not answer\"");
    }

    @Test
    public void theDepositHistoryListsThePlayersOrders() throws Exception {
        guestInGameWithTheButton();
        // addCommon supplies the shared request fields; the order is then posted straight to the
        // confirm endpoint, so the history holds one entry for the guest.
        java.util.HashMap<String, Object> order = UserManager.addCommon(app);
        order.put("username", "guest1001");
        order.put("order_data", "{\"gold\":\"60\",\"amount\":\"30\",\"currency\":\"TWD\",\"payTime\":\"2026-12-01\"}");
        com.solvemex.gamesdk.util.HttpUtils.postByHttp(app, "billingOrderComfirm", "http://localhost/api/billing/confirm", order);
        run("tap FloatView", "tap tv_personal_left", "tap user_center_deposits_record", "wait 500", "screen");
        // The record shows the gold, and the amount followed by the currency, from order_data.
        assertPrinted("deposit_record_gold TextView \"60\"");
        assertPrinted("deposit_record_money TextView \"30 TWD\"");
    }

    @Test
    public void customerServiceNeedsAServerThenOpensItsSignedPage() throws Exception {
        guestLogin();
        run("com.solvemex.gamesdk.CustomerServiceActivity.customer(activity)");
        // Before the game is entered there is no server, so the call only shows a toast.
        assertPrinted("toast: No server yet: enter the game first");
        run(ShopTest.ENTER, "wait 300", "com.solvemex.gamesdk.CustomerServiceActivity.customer(activity)", "wait 300", "screen");
        assertPrinted("started: CustomerServiceActivity");
        assertPrinted("redirect_url=http%3A%2F%2Flocalhost%2Fpage%2Fcustomer%3Ffrom%3Dsdk");
        // The page URL also carries the role name and the server from ShopTest.ENTER,
        // percent-encoded.
        assertPrinted("%26role%3DHero%26servername%3D2");
    }
}
