/*
 * Holds a reference screen size W×H, starting at 1280×720, and fixed width and height pairs for
 * each dialog kind. It also provides a pixel-to-sp helper. screenStatus swaps W and H so that W is
 * 720 in portrait and 1280 in landscape.
 */
package com.solvemex.gamesdk.common;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 常量存放类
 */
public class Common {

    /**
     * W and H are mutable and shared by everything that reads them. screenStatus swaps them in
     * place.
     */
    public static float W = 1280;
    public static float H = 720;

    public static boolean isChange = false;

    public static final float W_change = 548;
    public static final float H_change = 402;

    public static final float W_register = 550;
    public static final float H_register = 480;

    public static final float W_find = 550;
    public static final float H_find = 336;

    public static final float W_dialog = 548;
    public static final float H_dialog = 240;

    public static final float W_login = 548;
    public static final float H_login = 388;

    public static final float W_exit = 610;
    public static final float H_exit = 440;

    /**
     * Despite the parameter name, this divides by scaledDensity, so it converts pixels to sp.
     * Adding 0.5 before truncation rounds the result: 48 at scaledDensity 3 gives 16.5, which
     * truncates to 16.
     */
    public static int px2sp(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue / scale + 0.5f);
    }

    /**
     * 根据屏幕方向交换宽高
     */
    public static void screenStatus(Context context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The values are swapped only when they are not already in portrait order. While W and
            // H hold just the two starting values, repeated calls change nothing. Orientations
            // other than portrait and landscape leave them as they are.
            if (W != 720) {
                float temp = W;
                W = H;
                H = temp;
            }
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (W != 1280) {
                float temp = W;
                W = H;
                H = temp;
            }
        }
    }

}
