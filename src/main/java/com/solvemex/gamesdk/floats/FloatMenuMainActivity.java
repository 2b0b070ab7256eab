/*
 * Hosts the floating menu's three tabs in a TabHost, each tab keeping its own back stack of
 * fragments in _mStacks keyed by tag, all drawn into one shared container. The launching Intent's
 * TAB_INDEX picks the first tab shown. The tab listener then records mCurrentTab, highlights the
 * tab's icon and either creates the tab's first fragment or shows the top of its stack. Back
 * presses and activity results go to the top fragment of the current tab, and a deeper stack is
 * popped one fragment at a time.
 */
package com.solvemex.gamesdk.floats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.fragment.BaseFragment;
import com.solvemex.gamesdk.fragment.FloatCustomerServiceFragment;
import com.solvemex.gamesdk.fragment.FloatFunsFragment;
import com.solvemex.gamesdk.fragment.FloatUserCenterFragment;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.Toasts;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class FloatMenuMainActivity extends FragmentActivity {
    /**
     * Intent extra key read as the starting tab; values 0, 1 and 2 select the tabs in mTags order.
     */
    public final static String TAB_INDEX = "index";
    private static final String _TAB_B = "tab_b_identifier";
    private static final String _TAB_C = "tab_c_identifier";
    private static final String _TAB_D = "tab_d_identifier";

    private TabHost _mTabHost;
    Context mContext = this;

    int[] mDrawableIds;
    String[] mTabNames;
    String[] mTags;
    String mCurrentTab;
    /**
     * One stack per tag; the top of each stack is that tab's fragment, and pushFragments keeps
     * only one tab's top visible at a time.
     */
    private HashMap<String, Stack<Fragment>> _mStacks;
    /**
     * Tab icons in creation order, so index i matches mTags[i] and mDrawableIds[i].
     */
    List<ImageView> mWidgetImageList = new ArrayList<ImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData fills the arrays and stacks, setupView calls TabHost.setup and
        // registers the listener, and only then can initializeTabs add tabs and select one.
        initData();
        this.setupView();
        this.initializeTabs();
    }

    private void setupView() {
        setContentView(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_float_menu"));
        _mTabHost = (TabHost) this.findViewById(android.R.id.tabhost);
        // 如果没有继承TabActivity时，通过该种方法加载启动tabHost
        _mTabHost.setup();

        /* TABHOST监听事件，选中某一个TAB时调用 */
        _mTabHost.setOnTabChangedListener(listener);
    }

    // 初始化数据
    private void initData() {
        mDrawableIds = new int[] { RHelper.getDrawableResIDByName(mContext, "p7725_sdk_button_strategy"),
                RHelper.getDrawableResIDByName(mContext, "p7725_sdk_button_funs"),
                RHelper.getDrawableResIDByName(mContext, "p7725_sdk_button_user_center") };
        mTags = new String[] { _TAB_B, _TAB_C, _TAB_D };

        mTabNames = new String[] { getString(RHelper.getStringResIDByName(mContext, "p7725_tab_game_center")),
                getString(RHelper.getStringResIDByName(mContext, "p7725_tab_strategy")),
                getString(RHelper.getStringResIDByName(mContext, "p7725_tab_funs")),
                getString(RHelper.getStringResIDByName(mContext, "p7725_tab_user_center")) };

        _mStacks = new HashMap<String, Stack<Fragment>>();

        // Every tag gets an empty stack, so the listener's size check finds 0 on a tab's first
        // visit.
        int len = mTags.length;
        for (int i = 0; i < len; i++) {
            _mStacks.put(mTags[i], new Stack<Fragment>());
        }
    }

    private void initializeTabs() {
        /* 通过反射重置TabHost的mCurrentTab */
        try {
            // TabHost selects a tab inside addTab while its current index is -1; presetting 0
            // keeps the first addTab from triggering the listener before the requested tab is
            // chosen.
            Field field = _mTabHost.getClass().getDeclaredField("mCurrentTab");
            field.setAccessible(true);
            field.setInt(_mTabHost, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TabHost.TabSpec tab;
        int len = mDrawableIds.length;
        for (int i = 0; i < len; i++)
        {
            tab = _mTabHost.newTabSpec(mTags[i]);

            // Every tab returns the same realtabcontent view; content is switched with fragments
            // in pushFragments, not by TabHost.
            tab.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return findViewById(RHelper.getIdResIDByName(mContext, "realtabcontent"));
                }
            });

            tab.setIndicator(createTabView(i));
            _mTabHost.addTab(tab);// 添加控件
        }
        try {
            Field field = _mTabHost.getClass().getDeclaredField("mCurrentTab");
            field.setAccessible(true);
            // setCurrentTab ignores the index that is already current, so resetting to -1 makes
            // the call below fire the listener even when the index is 0.
            field.set(_mTabHost, -1);

            // An index outside 0 to 2 makes mTags[index] throw; the catch then shows a hint toast
            // and finishes the activity.
            int index = this.getIntent().getIntExtra(TAB_INDEX, 0);

            _mTabHost.setCurrentTab(index);
            updateTab(mTags[index]);
        } catch (Exception e) {
            e.printStackTrace();
            Toasts.makeText(mContext, RHelper.getStringResIDByName(mContext, "p7725_sdk_exception_hint"));
            finish();
        }
    }

    private View createTabView(int position) {
        View view = LayoutInflater.from(this).inflate(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_flout_menu_tabs"), null);
        final ImageView iv = (ImageView) view.findViewById(RHelper.getIdResIDByName(mContext, "tab_icon"));
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        // Same design-size swap as FloatManager.init on the shared Common.W and Common.H, so the
        // ratios below use the design size along the current axes.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Common.W != 720.0f) {
                float i = Common.W;
                Common.W = Common.H;
                Common.H = i;
            }
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Common.W != 1280.0f) {
                float i = Common.W;
                Common.W = Common.H;
                Common.H = i;
            }
        }
        // Icons are 97 by 80 design pixels; with Common.W at 1280 and a display 1920 pixels wide,
        // the width is (int)(1920 * 97 / 1280) = 145.
        float h = (80f / Common.H);
        float w = (97f / Common.W);
        int h_px = (int) (dm.heightPixels * h);
        int w_px = (int) (dm.widthPixels * w);

        iv.getLayoutParams().height = h_px;
        iv.getLayoutParams().width = w_px;
        mWidgetImageList.add(iv);
        iv.setBackgroundResource(mDrawableIds[position]);

        iv.setTag(mTags[position]);

        return view;
    }

    private void updateTab(String tabId) {
        // All icons go back to their default drawables first, so only the selected tab shows its
        // highlighted drawable.
        resetTab();

        // 选中图片位当前一个
        if (tabId.equals(_TAB_B)) {
            mWidgetImageList.get(0).setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "p7725_sdk_icon_raiders_on"));
        } else if (tabId.equals(_TAB_C)) {
            mWidgetImageList.get(1).setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "p7725_sdk_icon_fans_on"));
        } else if (tabId.equals(_TAB_D)) {
            mWidgetImageList.get(2).setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "p7725_sdk_icon_account_on"));
        }
    }

    private void resetTab() {
        final int TAB_COUNT = mTags.length;
        // Resets only once all icons exist; before that the list is shorter than the tag count and
        // nothing changes.
        if (mWidgetImageList.size() == TAB_COUNT) {
            for (int i = 0; i < TAB_COUNT; i++) {
                mWidgetImageList.get(i).setBackgroundResource(mDrawableIds[i]);
            }
        }
    }

    /**
     * 切换fragment
     *
     * @param tag，标志
     * @param fragment，切换fragment
     * @param isAnimate，未使用
     * @param isBack，true add或者false显示
     */
    public void pushFragments(String tag, Fragment fragment, boolean isAnimate, boolean isBack) {
        // Each stack's top is hidden first. With isBack true, the fragment is then added to the
        // container and pushed onto the tag's stack. With false, the given, already-added fragment
        // is shown.
        FragmentTransaction transaction = this.getSupportFragmentManager()
                .beginTransaction();
        int len = mTags.length;
        for (int i = 0; i < len; i++)
        {
            Stack<Fragment> stack = _mStacks.get(mTags[i]);
            if (stack.size() > 0) {
                transaction.hide(stack.lastElement());
            }
        }
        if (!isBack)
        {
            transaction.show(fragment);
        }
        else
        {
            _mStacks.get(tag).push(fragment);
            // All tabs share realtabcontent, which is why every stack's top was hidden above
            // before this fragment is added.
            transaction.add(RHelper.getIdResIDByName(mContext, "realtabcontent"), fragment);
        }
        transaction.commit();
    }

    public void popFragments() {
        /**
         * 获取stack的倒数第二个fragment
         * 出栈，最后一个
         * 然后显示倒数第二个Fragment，即上一个压入的Fragment
         * Only the popped fragment is removed, so other tabs keep theirs.
         * */
        Fragment fragment = _mStacks.get(mCurrentTab).elementAt(_mStacks.get(mCurrentTab).size() - 2);
        Fragment top = _mStacks.get(mCurrentTab).pop();
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.remove(top).show(fragment);
        transaction.commit();
    }

    // TABHOST监听事件，选中某一个TAB时调用,重写
    TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener()
    {
        @Override
        public void onTabChanged(String tabId)
        {
            // Stored before any fragment work; onBackPressed, popFragments and onActivityResult
            // find the current stack through this tag.
            mCurrentTab = tabId;
            updateTab(tabId);
            if (_mStacks.get(tabId).size() == 0) {
                /**
                 * 第一次：该页面还没有Fragment时创建并添加
                 * */
                if (tabId.equals(_TAB_B)) {
                    // isBack true means add and push, so a tab's first fragment becomes the bottom
                    // of its stack.
                    pushFragments(tabId, new FloatCustomerServiceFragment(), false, true);
                } else if (tabId.equals(_TAB_C)) {
                    pushFragments(tabId, new FloatFunsFragment(), false, true);
                } else if (tabId.equals(_TAB_D)) {
                    pushFragments(tabId, new FloatUserCenterFragment(), false, true);
                }

            } else {
                /**
                 * 如果不为空，存在历史记录，读取历史记录
                 * */
                pushFragments(tabId, _mStacks.get(tabId).lastElement(), false, false);
            }

        }
    };

    @Override
    public void onBackPressed() {
        // The top fragment must be a BaseFragment. When its onBackPressed(true) returns true, a
        // stack of one closes the activity and a deeper stack drops its top; when it returns
        // false, the default back handling runs.
        if (((BaseFragment) _mStacks.get(mCurrentTab).lastElement()).onBackPressed(true))
        {
            System.out.println(_mStacks.get(mCurrentTab).size());
            if (_mStacks.get(mCurrentTab).size() == 1) {
                super.onBackPressed();
            } else {
                popFragments();
            }
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 10021 finishes the activity; the rest of this method still runs for the
        // same call.
        if (resultCode == 10021){
            ((Activity) mContext).finish();
        }

        Print.out("!!!!!" + resultCode);

        // A result code of 10022 reinitializes the user-center tab's top fragment, which must be a
        // FloatUserCenterFragment.
        if (resultCode == 10022) {
            ((FloatUserCenterFragment) _mStacks.get(_TAB_D).lastElement()).initView();
        }

        // With no fragment in the current tab, there is nothing to forward the result to.
        if (_mStacks.get(mCurrentTab).size() == 0) {
            return;
        }

        _mStacks.get(mCurrentTab).lastElement()
                .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
