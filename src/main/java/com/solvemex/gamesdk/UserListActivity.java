/*
 * Shows the previously used user names passed in the launching Intent's "names" extra and returns
 * the chosen one to the caller. onCreate picks a landscape or portrait layout, reads the names,
 * adds a header row and fills the list. Tapping a name or pressing Back finishes with result code
 * 200 and the name in the "name" extra.
 */
package com.solvemex.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.ScreenUtils;

import java.util.ArrayList;

/**
 * 历史登入记录
 */
public class UserListActivity extends Activity {

    /** 数据记录 */
    ArrayList<String> names;

    /**
     * This is the name returned on Back. It stays empty when the list is missing or empty,
     * otherwise it starts as the first name.
     */
    String currentName = "";

    /** view */
    ListView lv_userlist;
    RelativeLayout rl_userlist_root;

    /** 返回码 */
    public static final int resultCode = 200;
    /**
     * The field initialiser captures the activity itself. Resource lookups through it are only
     * made from onCreate onward.
     */
    Context context = UserListActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Landscape uses the plain layout; portrait and any other orientation use the vertical
        // one.
        if (ScreenUtils.getScreenOrientation(UserListActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {

            setContentView(RHelper.getLayoutResIDByName(context, "p7725_sdk_activity_userlist"));//横屏
        } else {
            setContentView(RHelper.getLayoutResIDByName(context, "p7725_sdk_activity_userlist_vertical"));//竖屏
        }
        init();
        // setupView adds the header before setAdapter below. Older Android releases accept a
        // ListView header only before an adapter is set.
        setupView();
        // names is null when the Intent carries no "names" extra, and the list then shows only its
        // header.
        if (names != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    RHelper.getLayoutResIDByName(context, "p7725_sdk_item_userlist"), names);
            lv_userlist.setAdapter(adapter);
            if (names.size() > 0) {
                currentName = names.get(0);
            }
        }
    }

    /**
     * 初始化数据和资源
     */
    private void init() {
        names = getIntent().getStringArrayListExtra("names");
    }

    /**
     * 设置布局及资源文件
     */
    private void setupView() {
        rl_userlist_root = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "rl_userlist_root"));
        lv_userlist = (ListView) findViewById(RHelper.getIdResIDByName(context, "lv_userlist"));
        lv_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes position 0, so every row is shifted by one. For example,
                // tapping position 3 returns names.get(2).
                if (position == 0) {// 顶部无效
                    return;
                } else {
                    currentName = names.get(position - 1);
                    goBack(currentName);
                }
            }
        });
        // The prompt header is built in code rather than inflated from a layout.
        LinearLayout headerlayout = new LinearLayout(this);//设置顶部提示文字
        headerlayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView header = new TextView(this);
        header.setText(getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_choose_username")));
        header.setBackgroundResource(RHelper.getColorResIDByName(context, "p7725_sdk_color"));
        header.setTextColor(Color.parseColor("#000000"));
        header.setGravity(Gravity.CENTER);
        header.setTextSize(16);
        LinearLayout.LayoutParams attr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        attr.gravity = Gravity.CENTER;
        headerlayout.addView(header, attr);

        lv_userlist.addHeaderView(headerlayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not cancel. It returns currentName (the first name, or "") with the same
        // result code as a tap.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack(currentName);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回登录页面
     */
    private void goBack(String name) {
        Intent retIntent = new Intent();
        retIntent.putExtra("name", name);
        // The result code is 200 rather than RESULT_OK, so the caller must compare against
        // UserListActivity.resultCode.
        setResult(resultCode, retIntent);
        finish();
    }

}
