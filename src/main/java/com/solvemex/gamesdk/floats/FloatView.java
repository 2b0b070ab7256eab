/*
 * An ImageView used as the overlay button that the user drags around the screen, moving its window
 * through the static windowManagerParams shared with FloatManager.showPopup. A release snaps the
 * window to the left or right edge and, if the finger moved under 5 pixels on both axes, is
 * delivered as a click. The static count and isExpand fields link touches, the popup and the idle
 * timer: every touch resets count, and after three timer ticks with no touch and no open menu the
 * background returns to its idle drawable.
 */
package com.solvemex.gamesdk.floats;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvemex.gamesdk.util.RHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends ImageView {

    WindowManager windowManager;
    /**
     * Static so showPopup can read the window's current x and y; it is the same object passed to
     * addView.
     */
    public static WindowManager.LayoutParams windowManagerParams;

    float mTouchX;
    float mTouchY;
    float x;
    float y;

    float mStartX;
    float mStartY;

    View.OnClickListener mClickListener;
    Handler handler;
    Context context;

    Timer timer;
    public static int count = 0;
    public static boolean isExpand = false;

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatView(Context context, AttributeSet attrs, WindowManager windowManager, WindowManager.LayoutParams params) {
        super(context, attrs);
        this.context = context;
        setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_tools_bar_button_non"));
        handler = new Handler();
        this.windowManager = windowManager;
        windowManagerParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_tools_bar_button_non"));
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        // frame.top of the visible display frame is used as the status bar height and taken off
        // the raw Y.
        int statusBarHeight = frame.top;// 获取状态栏高度

        //获取相对屏幕的坐标，即以屏幕左上角为原点
        x = event.getRawX();
        y = event.getRawY() - statusBarHeight;//减去状态高度
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                //获取相对View的坐标，即以此View左上角为原点
                mTouchX = event.getX();
                mTouchY = event.getY();

                mStartX = x;
                mStartY = y;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                updateViewPosition();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Snap to an edge: a release left of the screen's midpoint goes to x = 0,
                // otherwise to screenWidth.
                if (x < FloatManager.screenWidth / 2) {//是否处于屏幕偏左的位置
                    windowManagerParams.x = 0;
                } else {
                    windowManagerParams.x = FloatManager.screenWidth;
                }

                windowManagerParams.y = (int) (y - mTouchY);
                windowManager.updateViewLayout(FloatView.this, windowManagerParams);

                mTouchX = mTouchY = 0;

                // 移动距离很小时当作点击
                if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
                    if (mClickListener != null) {
                        mClickListener.onClick(FloatView.this);
                    }
                }
                break;
            }
        }
        // Any touch restarts the idle count; returning true consumes every event, which is why
        // clicks are dispatched here and not by View.
        count = 0;
        return true;

    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Only stored; the base View never sees the listener, because onTouchEvent handles clicks
        // itself.
        mClickListener = l;
    }

    void updateViewPosition() {
        windowManagerParams.x = (int) (x - mTouchX);
        windowManagerParams.y = (int) (y - mTouchY);
        windowManager.updateViewLayout(this, windowManagerParams);
    }

    public void startTimer() {
        // Daemon timer ticking every second from now: count climbs to 3, then while the menu is
        // closed each tick posts the idle background to the handler's thread, since the view is
        // changed there.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!isExpand && count == 3) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_tools_bar_button_non"));
                        }
                    });
                } else if (count < 3) {
                    count++;
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

}
