/*
 * Drives the floating ad and the full-screen ads through scripted steps and checks the printed
 * trace: requests to the server, windows and activities shown, and links opened on tap.
 */
package com.velvato.game;

import org.junit.Test;

/** The floating ad and the full-screen ads ([ads]). */
public class AdsTest extends GameTestBase {

    @Test
    public void theFloatingAdShowsAPictureAndATapOpensItsLink() throws Exception {
        // The overlay permission is granted first so the floating window can be added; the 6.5 s
        // wait lets the ad be fetched and its picture requested before the screen is dumped.
        run("grant android.permission.SYSTEM_ALERT_WINDOW", "com.solvemex.gamesdk.floatads.FloatAdsManager.init(activity, 0, 300)",
                "wait 6500", "screen");
        assertPrinted("server: POST /api/ads/float");
        assertPrinted("-- window FloatAdsView");
        assertPrinted("server: GET /img/ad1.png");
        run("tap FloatAdsView", "wait 1000");
        assertPrinted("started: another app: android.intent.action.VIEW http://localhost/page/ad1");
        assertPrinted("server: POST /api/ads/click {id=1, type=0}");
    }

    @Test
    public void fullScreenAdsPageAndStayClosedToday() throws Exception {
        // clicks are logged through the floating-ad manager, which the game starts too
        run("com.solvemex.gamesdk.floatads.FloatAdsManager.init(activity, 0, 300)",
                "com.solvemex.gamesdk.fullscreenads.FullscreenAdsManager.init(activity)",
                "com.solvemex.gamesdk.fullscreenads.FullscreenAdsManager.instance().show(activity)", "wait 600", "screen");
        assertPrinted("started: FullscreenAdsActivity");
        assertPrinted("adv_pager ViewPager");
        org.junit.Assert.assertTrue(host.find("chck_not_show_today").getHeight() > 0 && host.find("viewGroup").getHeight() > 0);
        run("tap MyImageView", "wait 1000");
        assertPrinted("started: another app: android.intent.action.VIEW http://localhost/page/ad12");
        assertPrinted("server: POST /api/ads/click {id=12, type=1}");
        // After the box is ticked, a second show must not start the activity again: the output
        // must contain "started: FullscreenAdsActivity" exactly once.
        run("tap chck_not_show_today", "wait 200",
                "com.solvemex.gamesdk.fullscreenads.FullscreenAdsManager.instance().show(activity)", "wait 300");
        assertPrinted("finished: FullscreenAdsActivity");
        org.junit.Assert.assertEquals(1, out().split("started: FullscreenAdsActivity").length - 1);
    }
}
