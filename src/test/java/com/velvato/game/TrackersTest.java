package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvemex.gamesdk.P7725SDK;
import com.solvemex.gamesdk.manager.GameManager;
import com.valriria.ValririaTrace;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The SDK facade, trackers, install referrer, daily notice, recommended games, permissions ([trackers]). */
public class TrackersTest extends GameTestBase {

    @Test
    public void eventsPurchasesAndLifecycleReachTheTrackers() throws Exception {
        guestLogin();
        P7725SDK.trackEvent("Lv26", new HashMap<>());
        P7725SDK.createRole("r1");
        P7725SDK.onPurchase(host.top(), "TWD", "150");
        assertPrinted("appsflyer: trackEvent Lv26 {}");
        // The createRole event carries the account id that guestLogin produced as its content id.
        assertPrinted("appsflyer: trackEvent createRole {af_content_id=guest1001, af_content_type=createRole}");
        assertPrinted("af_revenue=150");
        assertPrinted("chartboost: onResume GameActivity");
        run("back", "back");
        assertPrinted("chartboost: onBackPressed");
    }

    @Test
    public void theTracerPostsTheGameAndTheAdvertisingId() throws Exception {
        ValririaTrace.send(app, "game1", "key1");
        run("wait 500");
        List<Map<String, String>> traces = server.requests("/portal/analysis/openreturn/");
        // Only the latest recorded post is checked.
        Map<String, String> trace = traces.get(traces.size() - 1);
        assertEquals("game1", trace.get("GAME_ID"));
        assertEquals(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), trace.get("UUID"));
    }

    @Test
    public void theInstallReferrerGoesToTheAdsAddress() throws Exception {
        run("broadcast com.android.vending.INSTALL_REFERRER referrer=utm_source=google", "wait 300");
        // The referrer is sent URL-encoded, so its '=' appears as %3D in proof.
        assertPrinted("server: POST /api/ads/tracking {proof=utm_source%3Dgoogle}");
    }

    @Test
    public void theDailyNoticeIsFetchedAndShownAtItsTime() throws Exception {
        guestLogin();
        run("broadcast android.net.conn.CONNECTIVITY_CHANGE", "alarms", "wait 600");
        assertPrinted("service: OtopGameService");
        assertEquals("velvato", server.requests("/api/notice").get(0).get("game"));
        assertPrinted("notification: Daily notice for velvato | The daily event starts at " + server.clockTime);
        // the system starts the killed service again with no intent
        org.robolectric.Robolectric.setupService(com.solvemex.gamesdk.service.OtopGameService.class).onStartCommand(null, 0, 2);
    }

    @Test
    public void recommendedGamesComePageByPage() throws Exception {
        GameManager games = new GameManager(app, null);
        HashMap<String, Object> page = games.getGameList(2, 5);
        assertEquals(5, ((List<?>) page.get(GameManager.GAME_LIST)).size());
        assertEquals(true, page.get(GameManager.NEXT));
        // Page 2 of five games is full with more to come, and page 3 is the last.
        assertEquals(false, games.getGameList(3, 5).get(GameManager.NEXT));
        assertEquals(3, games.getAdList().size());
        assertEquals("game3", games.getGameDetail("game3").alias);
    }

    @Test
    public void thePermissionsScreenAsksForWhatIsMissing() throws Exception {
        // CAMERA is granted before the screen opens, so the latest prompt must ask for
        // RECORD_AUDIO and leave CAMERA out.
        run("grant android.permission.CAMERA", "com.solvemex.permission.PermissionsActivity.start(activity)");
        String asked = out().substring(out().lastIndexOf("asks for permissions:"));
        assertTrue(asked.contains("android.permission.RECORD_AUDIO") && !asked.contains("android.permission.CAMERA"));
    }
}
