/*
 * Shows a draggable floating button in a system overlay window above the game, with a popup menu
 * beside it that opens FloatMenuMainActivity on one of three tabs. init checks overlay permission
 * and the "visible_float" setting, sizes the button and popup from design ratios in Common.W and
 * Common.H, adds the FloatView and builds the popup. A click on the button leads to showPopup. All
 * state is static, so the host activity must forward onPause, onResume and onDestroy here, and
 * mLimit with isAddView keep the view from being added twice until onDestroy resets them.
 */
package com.solvemex.gamesdk.floats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.floatads.FloatAdsManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.CancelAuto;
import com.solvemex.gamesdk.util.RHelper;

public class FloatManager {

    static WindowManager windowManager;
    static FloatView floatView;
    private static PopupWindow mPopup;

    static LinearLayout ll_root;
    static TextView tv_strategy_left;
    static TextView tv_fans_left;
    static TextView tv_personal_left;

    static DisplayMetrics dm;
    /**
     * True only between windowManager.addView in init and removeView in onDestroy, so removal is
     * never attempted for a view that was not added.
     */
    static boolean isAddView = false;

    /**
     * Display size in pixels, captured once in init; FloatView compares against screenWidth / 2 to
     * pick the edge to snap to, and showPopup uses it to pick the side the menu opens on.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Only a parsed "visible_float" value equal to VISIBLE lets init show the button.
     */
    public final static int VISIBLE = 1;
    public final static String GONE = "0";

    /**
     * Initial window y offset; a negative value places the button a quarter of the display height
     * down. It is kept so onResume can repeat init with the same value.
     */
    public static int init_y;
    static Activity _activity;
    /**
     * Counts completed setups; init only builds the view while this is 0, and onDestroy sets it
     * back to 0.
     */
    static int mLimit = 0;

    public static void init(Activity activity, int init_y) {
        // The activity and offset are stored before the permission check, so if permission is
        // missing now, a later onResume retries init with them.
        _activity = activity;
        FloatManager.init_y = init_y;

        if (!CancelAuto.checkDrawOverlay(activity)) {
            return;
        }

        try {
            UserManager userManager = new UserManager(activity, null);
            String val = userManager.getConfByKey("visible_float");
            // A missing setting comes back as an empty string or "null" and is treated as hidden;
            // any other non-numeric text makes Integer.valueOf throw, which the catch below
            // absorbs, leaving the button unshown.
            if ("".equals(val) || "null".equals(val)) {
                val = "0";
            }

            int visible = 0;
            visible = Integer.valueOf(val).intValue();

            if(visible != VISIBLE){
                return;
            }

            if(mLimit == 0){

                dm = activity.getResources().getDisplayMetrics();

                // 根据屏幕方向交换设计稿的宽高
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Common.W and Common.H are shared design dimensions; they are swapped unless
                    // W already equals 720 in portrait or 1280 in landscape, so the ratios below
                    // divide by the design size along the current screen axes.
                    // FloatMenuMainActivity applies the same swap to the same fields.
                    if (Common.W != 720.0f) {
                        float i = Common.W;
                        Common.W = Common.H;
                        Common.H = i;
                    }
                } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(Common.W != 1280.0f){
                        float i = Common.W;
                        Common.W = Common.H;
                        Common.H = i;
                    }
                }

                screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

                System.out.println("screenHeight = " + screenHeight);
                System.out.println("screenWidth = " + screenWidth);

                windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

                // FloatView keeps params as its static windowManagerParams, so drag updates and
                // showPopup work on the same object that is configured below and then passed to
                // addView.
                floatView = new FloatView(activity, null, windowManager, params);
                // FloatView consumes all touches itself and calls this listener only for a release
                // with under 5 pixels of movement; the button's screen position decides which side
                // the popup opens on.
                floatView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int location[] = new int[2];
                        v.getLocationOnScreen(location);
                        showPopup(v, location[0], location[1]);
                    }
                });

                // TYPE_APPLICATION_OVERLAY is required for overlay windows from Android O on;
                // older versions use TYPE_SYSTEM_ALERT.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                params.format = PixelFormat.RGBA_8888;
                // Not focusable and not touch-modal, so key input and touches outside the small
                // button still reach the game underneath.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                params.gravity = Gravity.LEFT | Gravity.TOP;

                params.x = 0;
                // Example: with a display 1920 pixels high and a negative init_y, the button
                // starts at y = 480.
                if (init_y < 0) {
                    params.y = dm.heightPixels * 1 / 4;
                } else {
                    params.y = init_y;
                }
                // The button is 90 design pixels square, scaled per axis: if Common.H is 720 and
                // the display is 1080 pixels high, the height is (int)(1080 * 90 / 720) = 135.
                float win_h = (90f / Common.H);
                float win_w = 90f / Common.W;
                int h_px = (int) (dm.heightPixels * win_h);
                int w_px = (int) (dm.widthPixels * win_w);
                System.out.println("win_h = " + h_px);
                System.out.println("win_w = " + w_px);
                params.height = h_px;
                params.width = w_px;

                windowManager.addView(floatView, params);
                isAddView = true;
                // Incremented only after a successful addView; an exception before this point
                // leaves mLimit at 0, so the next init tries again.
                mLimit++;

                // The popup menu is 462 by 86 design pixels, scaled the same way as the button.
                float h = (86f / Common.H);
                float w = 462f / Common.W;
                h_px = (int) (dm.heightPixels * h);
                w_px = (int) (dm.widthPixels * w);
                System.out.println("h = " + h_px);
                System.out.println("w = " + w_px);

                initPopup(activity, floatView, w_px, h_px);
            }

        } catch (Exception e) {
            // Any failure, including a non-numeric config value, is only logged here.
            e.printStackTrace();
            System.out.println("FloatManager未知错误！！！");
        }
    }

    /**
     * Hides rather than removes the button, so onResume can show it again without another addView.
     */
    public static void onPause() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
        FloatAdsManager.instance().onPause();
    }

    public static void onResume() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }else{
            if(_activity != null){
                init(_activity, init_y);
            }
        }
        FloatAdsManager.instance().onResume();
    }

    public static void onDestroy() {
        if (windowManager != null && floatView != null) {
            if(isAddView){
                windowManager.removeView(floatView);
                isAddView = false;
            }
            // Clearing windowManager, floatView and mLimit lets a later init add a fresh view.
            windowManager = null;
            floatView = null;
            mLimit = 0;
        }
        if(mPopup != null){
            mPopup.dismiss();
            mPopup = null;
        }
        _activity = null;
        FloatAdsManager.instance().onDestroy();
    }

    @SuppressLint("NewApi")
    public static void initPopup(final Context context, View anchorView, int w, int h) {
        // Must run before showPopup, which reads mPopup and ll_root; init calls it right after
        // adding the button.
        View view = LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context, "p7725_sdk_layout_float_menu"), null);
        ll_root = (LinearLayout) view.findViewById(RHelper.getIdResIDByName(context, "ll_root"));
        tv_strategy_left = (TextView) view.findViewById(RHelper.getIdResIDByName(context, "tv_strategy_left"));
        tv_fans_left = (TextView) view.findViewById(RHelper.getIdResIDByName(context, "tv_fans_left"));
        tv_personal_left = (TextView) view.findViewById(RHelper.getIdResIDByName(context, "tv_personal_left"));

        // Each entry dismisses the menu and opens FloatMenuMainActivity on tab 0, 1 or 2 through
        // TAB_INDEX; mPopup is assigned below, before any click can arrive.
        tv_strategy_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
                Intent it = new Intent(context, FloatMenuMainActivity.class);
                it.putExtra(FloatMenuMainActivity.TAB_INDEX, 0);
                context.startActivity(it);
            }
        });
        tv_fans_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
                Intent it = new Intent(context, FloatMenuMainActivity.class);
                it.putExtra(FloatMenuMainActivity.TAB_INDEX, 1);
                context.startActivity(it);
            }
        });
        tv_personal_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
                Intent it = new Intent(context, FloatMenuMainActivity.class);
                it.putExtra(FloatMenuMainActivity.TAB_INDEX, 2);
                context.startActivity(it);
            }
        });


        // Only ll_root from the inflated layout becomes the popup content, sized w by h pixels.
        mPopup = new PopupWindow(ll_root, w, h);

        // From M on, the popup gets the same overlay window type as the button, since its anchor
        // lives in an overlay window rather than an activity window.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                mPopup.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                mPopup.setWindowLayoutType( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT );
            }
        }

        /* 设置背景显示 */
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        /* 设置点击popupwindow外屏幕其它地方消失 */
        mPopup.setOutsideTouchable(true);
        // Being focusable lets the popup receive the back key, which dismisses it.
        mPopup.setFocusable(true);
    }

    @SuppressLint("NewApi")
    public static void showPopup(View v, int x, int y) {
        // Padding values are 48 and 8 design pixels, scaled only by display height: with Common.H
        // at 720 on a 1080-pixel-high display, 48 becomes 72 and 8 becomes 12.
        float h = (48f / Common.H);
        float h1 = 8f / Common.H;
        float h2 = 48f / Common.H;
        float h3 = 8f / Common.H;
        int h_px1 = (int) (dm.heightPixels * h);
        int h_px2 = (int) (dm.heightPixels * h1);
        int h_px3 = (int) (dm.heightPixels * h2);
        int h_px4 = (int) (dm.heightPixels * h3);

        // From M on, the popup is placed at the button window's current y; before M, yoff stays 0.
        int yoff = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            yoff = FloatView.windowManagerParams.y;
        }
        // x is the button's screen x; on the left half of the screen the menu opens to the right
        // of the button, offset by the button's width.
        if (x < screenWidth / 2) {
            int xoff = v.getWidth();
            mPopup.showAtLocation(v, Gravity.NO_GRAVITY, xoff, yoff);
            v.setBackgroundResource(RHelper.getDrawableResIDByName(_activity, "p7725_sdk_tools_bar_button_drag"));
            ll_root.setBackgroundResource(RHelper.getDrawableResIDByName(_activity, "p7725_sdk_tool_bar"));
            ll_root.setPadding(h_px1, h_px2, h_px3, h_px4);
        } else {
            // On the right half the menu opens to the left. Example from M on: params.x 1080,
            // button width 135 and popup width 693 give xoff = 1080 - 135 - 693 = 252.
            int xoff = -mPopup.getWidth();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                xoff = FloatView.windowManagerParams.x - v.getWidth() - mPopup.getWidth();
            }
            mPopup.showAtLocation(v, Gravity.NO_GRAVITY, xoff, yoff);
            v.setBackgroundResource(RHelper.getDrawableResIDByName(_activity, "p7725_sdk_tools_bar_button_drag"));
            ll_root.setBackgroundResource(RHelper.getDrawableResIDByName(_activity, "p7725_sdk_tool_bar_left"));
            ll_root.setPadding(h_px3, h_px2, h_px1, h_px4);
        }
        mPopup.update();
        // On dismiss, the button returns to its idle drawable and FloatView's idle counter and
        // expanded flag are cleared, so its timer can reset the background again.
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // onDestroy clears floatView before dismissing the popup
                if (floatView != null) {
                    floatView.setBackgroundResource(RHelper.getDrawableResIDByName(_activity, "p7725_sdk_tools_bar_button_non"));
                }
                FloatView.count = 0;
                FloatView.isExpand = false;
            }
        });

        // 标记菜单已展开
        FloatView.isExpand = true;
    }
}
