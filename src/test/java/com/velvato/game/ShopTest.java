/*
 * Covers the path from a game scene into the signed shop page, deposits through a stubbed Google
 * Play billing service, an expired shop session, and the upload of orders and network errors kept
 * in local databases. ENTER and PAY are scripted calls that pass JSON to the game's entry points,
 * and DEPOSIT is a call from the shop page's script bridge. A guest must bind an account before
 * paying opens the shop, so boundGuestInShop performs that binding. For the paid case, PaidPlay is
 * registered as the billing service before the shop binds to it.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.solvemex.gamesdk.db.DBManager_NetworkError;
import com.solvemex.gamesdk.entity.NetworkError;
import com.solvemex.gamesdk.manager.DBManager3;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The shop, Google Play billing, stored orders, the heartbeat and the go-bind dialog ([shop]). */
public class ShopTest extends GameTestBase {
    /**
     * The JSON is escaped twice, once for Java and once for the script string, so the game
     * receives role r7 on server 2.
     */
    static final String ENTER = "com.velvato.game.sdks.GameSDKManager.enterScene(\"{\\\"roleId\\\":\\\"r7\\\",\\\"roleName\\\":\\\"Hero\\\","
            + "\\\"level\\\":3,\\\"serverId\\\":2,\\\"serverName\\\":\\\"S2\\\",\\\"diamond\\\":0,\\\"guildName\\\":\\\"\\\"}\")";
    /**
     * Orders gem60 for amount 30 as order o1, using the same role and server as ENTER.
     */
    static final String PAY = "com.velvato.game.sdks.GameSDKManager.pay(\"{\\\"goodsCode\\\":\\\"gem60\\\",\\\"orderId\\\":\\\"o1\\\","
            + "\\\"amount\\\":30,\\\"roleId\\\":\\\"r7\\\",\\\"roleName\\\":\\\"Hero\\\",\\\"productName\\\":\\\"60 gems\\\",\\\"roleLevel\\\":3,"
            + "\\\"serverId\\\":\\\"2\\\",\\\"serverName\\\":\\\"S2\\\",\\\"extInfo3\\\":\\\"x\\\",\\\"extInfo2\\\":\\\"y\\\"}\")";
    /**
     * Passes comma-separated key:value pairs with oid o1, 60 gold and sku gem60, the product
     * PaidPlay sells.
     */
    static final String DEPOSIT = "js deposit oid:o1,time:1700000000,userName:u,role:Hero,game:velvato,server:2,currency:TWD,"
            + "amount:30,gold:60,a:1,b:2,c:3,d:4,e:5,f:6,g:7,h:8,sku:gem60";

    /** A guest in the game, bound to an account so that the shop opens at once. */
    private void boundGuestInShop() throws Exception {
        guestLogin();
        // Paying as a guest opens the register panel instead of the shop. Submitting the panel
        // binds the guest, and the 600 wait lets the binding reply arrive.
        run(ENTER, "wait 300", PAY, "wait 300", "type et_register_input_username bound1", "type et_register_input_pass pw1234",
                "type et_register_input_passok pw1234", "type et_register_input_email b@example.com", "tap btn_register", "wait 600");
    }

    @Test
    public void aGuestBindsFirstThenGetsTheSignedShop() throws Exception {
        guestLogin();
        run(ENTER, "wait 300", PAY, "wait 300", "tap btn_register");
        // Submitting with empty fields is refused on the device with a toast.
        assertPrinted("toast: Enter the account name");
        run("type et_register_input_username bound1", "type et_register_input_pass pw1234", "type et_register_input_passok pw1234",
                "type et_register_input_email b@example.com", "tap btn_register", "wait 600", "screen");
        assertPrinted("server: POST /api/user/binding_account {email=b@example.com, notice_uri=http://h3-gateway.example/api/tw/bind_user.php, oldusername=guest");
        assertPrinted("page http://localhost/page/shop?from=sdk&");
        assertPrinted("username=bound1");
        assertPrinted("redirect_url=http%3A%2F%2Flocalhost%2Fpage%2Fdeposit%3Fshop%3Dmoney%26server%3D2");
        // The shop link must carry a sign of 32 lowercase hex digits. (?s) lets .* run across
        // output lines.
        assertTrue(out().matches("(?s).*page/shop\\?[^\n]*&sign=[0-9a-f]{32}.*"));
    }

    @Test
    public void aDepositEndsUnpaidWithoutGooglePlay() throws Exception {
        boundGuestInShop();
        run(DEPOSIT, "wait 300", "screen");
        assertPrinted("\"Google Play billing is not available on this device\"");
        // When billing is unavailable, no billing endpoint is called at all.
        assertFalse(out().contains("/api/billing/"));
    }

    @Test
    public void anExpiredSessionOnTheShopPageGoesBackToLogin() throws Exception {
        boundGuestInShop();
        // The page's outTime call shows its message in a dialog. Confirming it opens LoginActivity
        // and finishes the shop.
        run("js outTime message:Session_expired", "screen");
        assertPrinted("\"Session_expired\"");
        run("tap Confirm", "wait 300");
        assertPrinted("started: LoginActivity");
        assertPrinted("finished: DepositsActivity");
    }

    @Test
    public void aPaidPurchaseIsConsumedAndConfirmed() throws Exception {
        // Registering a resolve entry for the billing bind intent makes the service look present.
        // Without it, the shop takes the not-available path of the previous test.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "com.android.vending";
        resolve.serviceInfo.name = "Billing";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        PaidPlay play = new PaidPlay();
        // Binding to that component now connects to PaidPlay in the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), play);
        boundGuestInShop();
        run(DEPOSIT, "wait 600");
        Activity shop = host.top();
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"gem60\",\"purchaseTime\":1700000001000,"
                        + "\"purchaseState\":0,\"developerPayload\":\"otopgame.sdk\",\"purchaseToken\":\"tok1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig1");
        // The test delivers the purchase result itself under request code 10001, with
        // RESPONSE_CODE 0, the purchase JSON and a signature.
        shadowOf(shop).callOnActivityResult(10001, Activity.RESULT_OK, result);
        run("wait 800", "screen");
        // The token from the purchase data is what gets consumed.
        assertEquals("tok1", play.consumed);
        // The confirm request's order_data is JSON. Its agentOrder is the store order id, and its
        // gold of 60 comes from DEPOSIT.
        JSONObject order = new JSONObject(server.requests("/api/billing/confirm").get(0).get("order_data"));
        assertEquals("GPA.1", order.getString("agentOrder"));
        assertEquals("60", order.getString("gold"));
        assertPrinted("Order o1 paid: 60 gold");
    }

    @Test
    public void storedOrdersAndNetworkErrorsGoWithTheHeartbeat() throws Exception {
        guestLogin();
        // Only the string built by toString reaches addOrder, keyed by o9. It uses === between key
        // and value and ,,, between fields. The quoted description checks that quotes survive into
        // the JSON sent later.
        new DBManager3(app).addOrder(new com.solvemex.gamesdk.entity.Order(app) {
            @Override
            public String toString() {
                return "agentMoney===1,,,agentOrder===GPA.9,,,amount===30,,,callbackInfo===0,,,creatTime===1,,,currency===TWD,,,"
                        + "description===say \"hi\",,,game===velvato,,,glod===60,,,itemType===inapp,,,key===k,,,oid===o9,,,payTime===2,,,"
                        + "role===Hero,,,server===2,,,sid===s,,,signature===sig,,,signedData===data,,,sku===gem60,,,userName===u";
            }
        }.toString(), "o9");
        NetworkError error = new NetworkError();
        error.ntime = "1";
        error.naction = "payRecord";
        error.ncode = "-1";
        error.nstatus = "refused";
        new DBManager_NetworkError(app).add(error);
        // Entering a scene sends the heartbeat; within the wait, the stored order goes to confirm
        // and the stored error to networkerror.
        run(ENTER, "wait 800");
        assertPrinted("status=alive");
        JSONObject stored = new JSONObject(server.requests("/api/billing/confirm").get(0).get("order_data"));
        assertEquals("o9", stored.getString("oid"));
        assertEquals("say \"hi\"", stored.getString("description"));
        assertEquals("payRecord", server.requests("/api/networkerror").get(0).get("action"));
        // Both tables answer null once their rows have been sent.
        assertEquals(null, new DBManager_NetworkError(app).queryOrders());
        assertEquals(null, new DBManager3(app).queryOrders());
    }

    @Test
    public void theGoBindDialogOpensTheBindingShop() throws Exception {
        guestLogin();
        run(ENTER, "wait 300", "com.solvemex.gamesdk.P7725SDK.showBindingView(activity, \"Bind your guest account\")", "screen");
        assertPrinted("tv_dialog_content TextView \"Bind your guest account\"");
        run("tap btn_dialog_to_binding", "wait 300");
        assertPrinted("started: DepositsActivity");
    }

    /** Google Play's billing service, paid: it sells gem60 and consumes what was bought. */
    static class PaidPlay extends IInAppBillingService.Stub {
        /**
         * The token from the last consumePurchase, for the test to read.
         */
        String consumed;

        /**
         * 0 is the billing API's OK code, so billing counts as supported.
         */
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        /**
         * Returns the same single gem60 detail whatever skus are asked for.
         */
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle b = new Bundle();
            ArrayList<String> details = new ArrayList<>();
            details.add("{\"productId\":\"gem60\",\"type\":\"inapp\",\"price\":\"NT$30\",\"description\":\"60 gems\"}");
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle b = new Bundle();
            // The buy intent only has to exist, because the test delivers the purchase result
            // through callOnActivityResult.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // An empty bundle lists no owned purchases.
            return new Bundle();
        }

        /**
         * Records the token and reports success with 0.
         */
        public int consumePurchase(int apiVersion, String packageName, String token) {
            consumed = token;
            return 0;
        }
    }
}
