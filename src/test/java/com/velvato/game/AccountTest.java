/*
 * Checks the SDK's account and request handling from the outside: register and login codes, the
 * request signature, the runtime config saved in prefs "cof", role data kept across a reset of the
 * cached user, the logging of failed requests, and an order surviving a round trip through its
 * string form. Each test uses the app and server fields of GameTestBase.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.db.DBManager_NetworkError;
import com.solvemex.gamesdk.entity.NetworkError;
import com.solvemex.gamesdk.entity.Order;
import com.solvemex.gamesdk.entity.OrderLose;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.SignUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** The SDK's account calls against the server stand-in, and the shared parts they rest on ([base]). */
public class AccountTest extends GameTestBase {

    @Test
    public void registeredAccountLogsInAndAWrongPasswordIsRefused() throws Exception {
        UserManager manager = new UserManager(app, null);
        // Registration answers code 2 and a good login code 1; the wrong password must come back
        // as -1.
        assertEquals(2, manager.register("alice", "secret1", "a@example.com").getInt("code"));
        assertEquals(1, manager.login("alice", "secret1").getInt("code"));
        JSONObject refused = manager.login("alice", "wrong");
        assertEquals(-1, refused.getInt("code"));
    }

    @Test
    public void requestsAreSignedWithTheSortedFieldsAndTheKey() {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("b", 2);
        fields.put("a", "x");
        // A null value still takes part, as an empty value: the expected text is each key=value
        // pair back to back in key order a, b, c, followed by the token from resources, all hashed
        // to MD5 hex. Here that is "a=xb=2c=" plus the token.
        fields.put("c", null);
        assertEquals(DigestUtils.md5Hex("a=xb=2c=" + app.getString(R.string.com_7725_sdkProtocolToken)),
                SignUtils.getSign(app, fields));
    }

    @Test
    public void runtimeConfigIsKeptInPrefsCof() {
        UserManager manager = new UserManager(app, null);
        manager.parseCof(manager.getSdkRuntimeConf());
        SharedPreferences cof = app.getSharedPreferences("cof", Context.MODE_PRIVATE);
        assertEquals("1", cof.getString("visible_float", ""));
        assertEquals("http://localhost/page/promo", cof.getString("android_link", ""));
        assertTrue(cof.getString("clockData", "").contains("\"time\":\"" + server.clockTime + "\""));
    }

    @Test
    public void roleIdAndNameSurviveARestart() throws Exception {
        guestLogin();
        UserManager.setRole(app, "r7", "Hero");
        // Clearing the cached user makes getUser build it again from what setRole stored.
        UserDeclare.setUser(null);
        assertEquals("r7", UserDeclare.getUser(app).getRoleid());
        assertEquals("Hero", UserDeclare.getUser(app).getRolename());
    }

    @Test
    public void aFailedRequestIsKeptUnderItsTag() throws Exception {
        // Nothing answers on port 1, so the post fails. It returns null, and the failure is stored
        // under the tag passed first, with code "-1".
        assertNull(HttpUtils.postByHttp(app, "payRecord", "http://localhost:1/nothing", new HashMap<String, Object>()));
        ArrayList<NetworkError> errors = new DBManager_NetworkError(app).queryOrders();
        assertEquals("payRecord", errors.get(0).naction);
        assertEquals("-1", errors.get(0).ncode);
    }

    @Test
    public void aStoredOrderComesBackWithItsKey() throws Exception {
        Order order = new Order(app);
        for (String field : new String[]{"AgentMoney", "AgentOrder", "Amount", "CallbackInfo", "CreatTime", "Currency",
                "Description", "Game", "Glod", "ItemType", "Verifykey", "Oid", "PayTime", "Role", "Server", "Sid",
                "Signature", "SignedData", "Sku", "UserName", "Agent_name", "Billitem"}) {
            // Each setter is found by name and given its lowercased name plus 1 (setVerifykey gets
            // "verifykey1"), so every field holds a distinct value for the round trip to be
            // checked against.
            Order.class.getMethod("set" + field, String.class).invoke(order, field.toLowerCase() + "1");
        }
        Order back = OrderLose.parseOrder(order.toString(), app);
        assertEquals(order.toString(), back.toString());
        assertEquals("verifykey1", back.getVerifykey());
    }
}
