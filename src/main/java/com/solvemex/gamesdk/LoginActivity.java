/*
 * Runs the SDK account screen: login, register, find-password and change-password pages sit in one
 * layout and are switched by visibility. Sizes, margins and text sizes are recomputed in code from
 * reference units in Common, scaled to the real screen. Each network action runs UserManager on a
 * new thread, and most results return as Message codes to LoginHandler on the main thread.
 * LoginHandler dismisses the shared progress dialog, then shows a dialog or finishes. A successful
 * login saves the account to XML, SharedPreferences and the SD card, then hands the user to the
 * static callback that login() stored. Static context, resultCode and lastCallBack let other
 * classes start, close or probe the activity; context is null once it is destroyed.
 */
package com.solvemex.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.manager.HeartManager;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.DialogUtils;
import com.solvemex.gamesdk.util.FileUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SDCardData;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.view.RegistLayoutModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 7725sdk登录界面入口
 *
 * 特殊说明：
 * 布局文件采用了动态分辨率，xml中设置的宽高和尺寸无用。真实值在此文件中设置
 */
public class LoginActivity extends Activity implements OnClickListener {

	long exitTime = 0;
	/**
	 * Set in init() and nulled in onDestroy(). LoginHandler, kill() and isAlive() all read it, so
	 * a null value means the screen is gone.
	 */
	private static Context context;// 因为在handler里面引用比较频繁，所以这里放了一个全局

	// 登陆页面组件声明
	RelativeLayout ll_login, ll_register, ll_findpass, ll_changepass;//四个页面，登陆页面，注册页面，修改密码，忘记密码
	EditText et_login_input_username;//登陆页面的账号输入框
	EditText et_login_input_pass;//登陆页面的密码输入框
	Button btn_login;//登陆按钮
	Button btn_register, btn_register_back;//注册按钮，返回登陆页面按钮
	Button btn_findpass_ok, btn_findpass_back;//发送忘记密码按钮，忘记密码页面的返回按钮
	Button btn_changepass_ok, btn_changepass_back;//确定修改密码按钮，返回登陆页面按钮
	Button btn_to_register;//跳转到注册页面
	TextView tv_to_customer, tv_to_findpass, tv_to_changepass;//客服中心，忘记密码，修改密码

	// 注册页面组件
	EditText et_register_input_username, et_register_input_pass, et_register_input_passok, et_register_input_email;

	// 忘记密码组件
	EditText et_findpass_input_username, et_findpass_input_email;

	// 修改密码组件
	EditText et_changepass_input_username, et_changepass_input_pass, et_changepass_input_passnew;

	// 上次登陆用户名
	String currentname;

	/**
	 * Created in init() on the main thread, so every result that worker threads post through it is
	 * handled on the UI thread.
	 */
	LoginHandler mHandler;
	/**
	 * Kept as one instance so that prefilling the username in code triggers the same password
	 * reset as typing does.
	 */
	UsernameInputTextWatcherListener usernameInputListener = new UsernameInputTextWatcherListener(); // 用户名输入框监听器

	// 记录当前登陆类型
	// 0 -> 通过账号密码登陆， 1 -> 通过签名登陆
	// 当用户名输入框的内容改变或者密码框被触摸的时候，清空密码框，切换当前登陆类型为通过账号密码登陆
	int loginType = 0;
	/**
	 * The request code given to login(). It is handed back unchanged to lastCallBack on success
	 * and to LoginProActivity when the user backs out.
	 */
	static int resultCode;
	private static final int PASSWORD_TYPE = 0;
	private static final int SIGN_TYPE = 1;

	// 总对话框
	ProgressDialog progressDialog;

	static boolean flag;

	/**
	 * These success codes are compared with User.getCode() from the server reply, not used as
	 * Message.what. REGIST_SUCCESS and QUICK_LOGIN_SUCCESS share the value 2 but belong to those
	 * different domains.
	 */
	private static final int LOGIN_AUTO_SUCCESS = 5;// 自动登陆成功
	public static final int LOGIN_SUCCESS = 1; // 登陆成功
	public static final int QUICK_LOGIN_SUCCESS = 2;
	public static final int BINDING_SUCCESS = 13;
	private static final int REGIST_SUCCESS = 2;// 注册成功

	/**
	 * True between init() and onDestroy(); it marks that the login screen is showing.
	 */
	public static boolean isActivity;

	/**
	 * Reference units, not pixels: each one is divided by Common.W or Common.H and multiplied by
	 * the screen size in pixels.
	 */
	public static final float input_w = 314;// 输入框的默认长度
	public static final float input_h = 55;// 输入框的默认高度

	public static final float title_textsize = 30;// 标题默认的字体大小
	public static final float input_textsize = 24.96f;
	public static final float button_textsize = 28.76f;
	public static final float textsize3 = 22;

	/**
	 * Filled only after a successful password change and copied into the login fields.
	 */
	String username;
	String newpassword;
	/**
	 * Assigned on the loadUser worker thread. It is read on the main thread after the posted
	 * runnable and when the account list button is clicked.
	 */
	ArrayList<String> names;
	SDCardData sdCardData;
	Button btn_login_showList;
	String listName;
	String cName;
	AlertDialog alertDialog;

	/**
	 * Chooses alternative horizontal offsets for the find-password and change-password links in
	 * setupView().
	 */
	boolean isEn = false;

	/**
	 * context must be set first, because the handler, the config thread and every RHelper lookup
	 * use it.
	 */
	private void init() {
		context = this;
		mHandler = new LoginHandler();
		// Fire-and-forget: nothing waits for the runtime config before the layout is built.
		getSdkRuntimeConf();
		// 设置是否在登陆界面
		isActivity = true;
		isEn = isEn();
	}

	/**
	 * 登陆页面布局管理
	 */
	private void setupView() {

		// The layout is looked up by name through RHelper rather than through a generated R id.
		setContentView(RHelper.getLayoutResIDByName(context, "p7725_sdk_activity_login"));

		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// 根据横竖屏调整参考宽高
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			// Keeps Common.W and Common.H matched to the orientation. In portrait they are swapped
			// unless W already equals 720; in landscape, unless W already equals 1280. Both are
			// static, so the swap persists across activity instances.
			if (Common.W != 720)
			{
				float t = Common.W;
				Common.W = Common.H;
				Common.H = t;
			}
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (Common.W != 1280) {
				float t = Common.W;
				Common.W = Common.H;
				Common.H = t;
			}
		}

		// 打印当前屏幕宽高
		Print.out("dm.heightPixels：" + dm.heightPixels);
		Print.out("dm.widthPixels：" + dm.widthPixels);

		// Fraction of the reference screen that the login page covers. Multiplied by real pixels,
		// it gives the page size in pixels.
		float loginWidthRate = Common.W_login / Common.W;
		float loginHeightRate = Common.H_login / Common.H;
		// 登陆布局
		ll_login = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "ll_login"));
		LayoutParams lp0 = (LayoutParams) ll_login.getLayoutParams();
		// Casting to int truncates, so sizes lose up to one pixel.
		lp0.width = (int) (dm.widthPixels * loginWidthRate);
		lp0.height = (int) (dm.heightPixels * loginHeightRate);
		int ll_login_w = lp0.width;
		int ll_login_h = lp0.height;

		// 登陆Title
		ImageView TitleView = (ImageView) findViewById(RHelper.getIdResIDByName(context, "iv_login_title"));
		// Arguments: reference width and height, real page size, reference left and top offsets,
		// then reference page size. Margins scale by the real page size over the reference page
		// size.
		reset(dm, TitleView, 193, 21, ll_login_w, ll_login_h, 166, 27, Common.W_login, Common.H_login);

		// 登陆用户名输入框内容
		TextView tv_login_input_username = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_login_input_username"));
		reset(dm, tv_login_input_username, 90, 55, ll_login_w, ll_login_h, 46, 80, Common.W_login, Common.H_login);
		this.resetTextSize(dm, tv_login_input_username, 38.74f);

		// 登陆用户名输入框
		et_login_input_username = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_login_input_username"));
		reset(dm, et_login_input_username, input_w, input_h, ll_login_w, ll_login_h, 146, 80, Common.W_login, Common.H_login);
		this.resetTextSize(dm, et_login_input_username, input_textsize);

		// 登陆密码输入提示
		TextView tv_login_input_pass = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_login_input_pass"));
		reset(dm, tv_login_input_pass, 90, 55, ll_login_w, ll_login_h, 46, 160, Common.W_login, Common.H_login);
		this.resetTextSize(dm, tv_login_input_pass, 38.74f);

		// 登陆密码输入框
		et_login_input_pass = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_login_input_pass"));
		reset(dm, et_login_input_pass, input_w, input_h, ll_login_w, ll_login_h, 146, 160, Common.W_login, Common.H_login);
		this.resetTextSize(dm, et_login_input_pass, input_textsize);

		// 登陆界面的客服提示
		tv_to_customer = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_to_customer"));
		reset(dm, tv_to_customer, 90, 30, ll_login_w, ll_login_h, 46, 240, Common.W_login, Common.H_login);
		// setFlags replaces the paint's whole flag set with the underline flag only.
		tv_to_customer.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		resetTextSize2(dm, tv_to_customer, textsize3);
		// WRAP_CONTENT overrides the size that reset() just computed, so only its margins stay in
		// effect for this link.
		tv_to_customer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv_to_customer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

		// 登陆界面的 “ 忘记密码 ” 提示
		tv_to_findpass = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_to_findpass"));
		// English text uses different left offsets (165 instead of 215 here, 345 instead of 370
		// below).
		if (isEn) {
			reset(dm, tv_to_findpass, 94, 30, ll_login_w, ll_login_h, 165, 240, Common.W_login, Common.H_login);
		} else {
			reset(dm, tv_to_findpass, 94, 30, ll_login_w, ll_login_h, 215, 240, Common.W_login, Common.H_login);
		}

		tv_to_findpass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		resetTextSize2(dm, tv_to_findpass, textsize3);
		tv_to_findpass.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv_to_findpass.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

		// 登陆界面的 “ 密码修改 ” 提示
		tv_to_changepass = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_to_changepass"));
		if (isEn) {
			reset(dm, tv_to_changepass, 94, 30, ll_login_w, ll_login_h, 345, 240, Common.W_login, Common.H_login);
		} else {
			reset(dm, tv_to_changepass, 94, 30, ll_login_w, ll_login_h, 370, 240, Common.W_login, Common.H_login);
		}

		tv_to_changepass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		resetTextSize2(dm, tv_to_changepass, textsize3);
		tv_to_changepass.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv_to_changepass.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

		// 登陆界面的 “ 登陆 ” 按钮
		btn_login = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_login"));
		reset(dm, btn_login, 190, 52, ll_login_w, ll_login_h, 46, 285, Common.W_login, Common.H_login);
		this.resetTextSize(dm, btn_login, button_textsize);

		// 登陆界面的 “ 注册 ” 按钮
		btn_to_register = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_to_register"));
		reset(dm, btn_to_register, 190, 52, ll_login_w, ll_login_h, 270, 285, Common.W_login, Common.H_login);
		this.resetTextSize(dm, btn_to_register, button_textsize);

		// 登陆界面的 “ 账号列表 ” 按钮
		btn_login_showList = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_login_showList"));
		// Square list button beside the username box; loadUser hides or shows it later.
		reset(dm, btn_login_showList, 42, 42, ll_login_w, ll_login_h, 410, 86, Common.W_login, Common.H_login);

		// 配置监听器
		tv_to_customer.setOnClickListener(this);
		tv_to_findpass.setOnClickListener(this);
		tv_to_changepass.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_to_register.setOnClickListener(this);
		btn_login_showList.setOnClickListener(this);

		/* ---------------------------------- 注册页面 ---------------------------------------- */
		ll_register = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "ll_register"));
		// RegistLayoutModel sizes the register page itself; only its views are copied into the
		// fields here.
		RegistLayoutModel model = new RegistLayoutModel(context, ll_register, dm);
		et_register_input_username = model.et_register_input_username;
		et_register_input_pass = model.et_register_input_pass;
		et_register_input_passok = model.et_register_input_passok;
		et_register_input_email = model.et_register_input_email;
		btn_register = model.btn_register;
		btn_register_back = model.btn_register_back;
		btn_register.setOnClickListener(this);
		btn_register_back.setOnClickListener(this);

		/* ---------------------------------- 找回密码 ---------------------------------------- */
		ll_findpass = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "ll_findpass"));

		// The find-password page is scaled the same way as the login page, but against its own
		// reference size.
		float findpassWidthRate = Common.W_find / Common.W;
		float findpassHeightRate = Common.H_find / Common.H;
		LayoutParams lp3 = (LayoutParams) ll_findpass.getLayoutParams();
		lp3.width = (int) (dm.widthPixels * findpassWidthRate);
		lp3.height = (int) (dm.heightPixels * findpassHeightRate);
		int ll_findpass_w = lp3.width;
		int ll_findpass_h = lp3.height;

		// 找回密码title
		TextView tv_findpass_title = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_findpass_title"));
		// The seven-argument reset centres the view horizontally and sets only its top margin.
		reset(dm, tv_findpass_title, 138, 35, 20, Common.H_find, ll_findpass_h);
		this.resetTextSize(dm, tv_findpass_title, title_textsize);
		tv_findpass_title.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv_findpass_title.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

		// 找回密码-用户名输入框
		et_findpass_input_username = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_findpass_input_username"));
		reset(dm, et_findpass_input_username, 314, 55, 80, Common.H_find, ll_findpass_h);
		this.resetTextSize(dm, et_findpass_input_username, input_textsize);

		// 找回密码-邮箱输入框
		et_findpass_input_email = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_findpass_input_email"));
		reset(dm, et_findpass_input_email, 314, 55, 150, Common.H_find, ll_findpass_h);
		this.resetTextSize(dm, et_findpass_input_email, input_textsize);

		// 找回密码-发送密码
		btn_findpass_ok = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_findpass_ok"));
		// The buttons use the ten-argument reset, with the find page's real and reference sizes,
		// so they get both left and top margins.
		reset(dm, btn_findpass_ok, 190, 52, ll_findpass_w, ll_findpass_h, 46, 240, Common.W_find, Common.H_find);
		this.resetTextSize(dm, btn_findpass_ok, input_textsize);

		// 找回密码-返回登陆按钮
		btn_findpass_back = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_findpass_back"));
		reset(dm, btn_findpass_back, 190, 52, ll_findpass_w, ll_findpass_h, 270, 240, Common.W_find, Common.H_find);
		this.resetTextSize(dm, btn_findpass_back, input_textsize);

		// 找回密码-确定按钮监听事件
		btn_findpass_ok.setOnClickListener(this);
		// 找回密码-返回登陆按钮监听事件
		btn_findpass_back.setOnClickListener(this);

		/* -------------------------- 修改密码 ------------------------------------- */
		// 求比例
		float changepassWidthRate = Common.W_change / Common.W;
		// Same scheme as the login page, using the change-password reference size.
		float changepassHeightRate = Common.H_change / Common.H;
		// 整体页面布局
		ll_changepass = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "ll_changepass"));
		LayoutParams lp2 = (LayoutParams) ll_changepass.getLayoutParams();
		lp2.width = (int) (dm.widthPixels * changepassWidthRate);
		lp2.height = (int) (dm.heightPixels * changepassHeightRate);
		// 修改密码布局中，整体页面的宽、高(实际值)。
		int ll_changepass_w = lp2.width;
		int ll_changepass_h = lp2.height;

		// 修改密码布局中，显示“修改密码”文字部分TextView
		TextView tv_changepass_title = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_changepass_title"));
		reset(dm, tv_changepass_title, 138, 35, 20, Common.H_change, ll_changepass_h);
		this.resetTextSize(dm, tv_changepass_title, title_textsize);
		tv_changepass_title.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv_changepass_title.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

		// 修改密码布局中，输入用户名部分EditText
		et_changepass_input_username = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_changepass_input_username"));
		reset(dm, et_changepass_input_username, 314, 55, 80, Common.H_change, ll_changepass_h);
		this.resetTextSize(dm, et_changepass_input_username, input_textsize);

		// 修改密码布局中，输入原密码部分EditText
		et_changepass_input_pass = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_changepass_input_pass"));
		reset(dm, et_changepass_input_pass, 314, 55, 150, Common.H_change, ll_changepass_h);
		this.resetTextSize(dm, et_changepass_input_pass, input_textsize);

		// 修改密码布局中，输入新密码部分EditText
		et_changepass_input_passnew = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_changepass_input_passnew"));
		reset(dm, et_changepass_input_passnew, 314, 55, 220, Common.H_change, ll_changepass_h);
		this.resetTextSize(dm, et_changepass_input_passnew, input_textsize);

		// 修改密码布局中，“修改密码”按钮部分Button
		btn_changepass_ok = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_changepass_ok"));
		// Buttons share one top offset and differ only in left offset, 46 versus 270, which places
		// them side by side.
		reset(dm, btn_changepass_ok, 190, 52, ll_changepass_w, ll_changepass_h, 46, 305, Common.W_change, Common.H_change);
		this.resetTextSize(dm, btn_changepass_ok, button_textsize);

		// 修改密码布局中，“返回登录”按钮
		btn_changepass_back = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_changepass_back"));
		reset(dm, btn_changepass_back, 190, 52, ll_changepass_w, ll_changepass_h, 270, 305, Common.W_change, Common.H_change);
		this.resetTextSize(dm, btn_changepass_back, button_textsize);

		// 修改密码中，确定修改密码按钮监听事件
		btn_changepass_ok.setOnClickListener(this);
		// 修改密码中，返回登录按钮监听事件
		btn_changepass_back.setOnClickListener(this);
	}

	/**
	 * Must run after setupView() has assigned the fields and before loadUser() prefills the
	 * username. The prefill in loadUser relies on the watcher firing.
	 */
	private void addListener() {
		// 输入框监听器
		et_login_input_username.addTextChangedListener(usernameInputListener);
		// 密码框触摸事件监听器
		et_login_input_pass.setOnTouchListener(new MyTouchListener());
	}

	/**
	 * Any touch on the password box clears it and falls back to password login. This removes the
	 * placeholder shown for saved accounts.
	 */
	class MyTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Runs on every touch event, including move and up, so the box is cleared repeatedly
			// while touched.
			et_login_input_pass.setText("");

			if (loginType != PASSWORD_TYPE) {
				loginType = PASSWORD_TYPE;
			}

			// Returning false lets the EditText still handle the touch, so focus and the cursor
			// work normally.
			return false;
		}

	}

	/**
	 * Only onTextChanged acts. Any edit to the username, including setText from code, empties the
	 * password and selects password login.
	 */
	class UsernameInputTextWatcherListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			et_login_input_pass.setText("");
			if (loginType != PASSWORD_TYPE) {
				loginType = PASSWORD_TYPE;
			}
		}

	}

	/**
	 * Example: if Common.W were 1280 on a 1920-pixel-wide screen, w = 314 would give 314 / 1280 ×
	 * 1920 = 471 px. The layout params must be RelativeLayout.LayoutParams or the cast fails.
	 */
	private void reset(DisplayMetrics dm, View view, float w, float h, int layout_w, int layout_h, int left, int top, float reflayout_w, float reflayout_h) {
		float widthRate = w / Common.W;
		float heightRate = h / Common.H;
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		lp.width = (int) (dm.widthPixels * widthRate);
		lp.height = (int) (dm.heightPixels * heightRate);
		// Left margin example: left 146, reference page width 500 and real page width 750 give 146
		// / 500 × 750 = 219 px. Right and bottom margins are forced to 0.
		lp.setMargins((int) (left / reflayout_w * layout_w), (int) (top / reflayout_h * layout_h), 0, 0);
	}

	/**
	 * Scales the reference size by screen width only, then converts the pixel value to sp so that
	 * setTextSize, which takes sp, shows it at that pixel size.
	 */
	private void resetTextSize(DisplayMetrics dm, TextView view, float input_textsize) {
		float tw = (input_textsize / Common.W) * dm.widthPixels;
		view.setTextSize(Common.px2sp(context, tw));
	}

	/**
	 * Same sizing as resetTextSize but also centres the text.
	 */
	private void resetTextSize2(DisplayMetrics dm, TextView view, float input_textsize) {
		float tw = (input_textsize / Common.W) * dm.widthPixels;
		view.setTextSize(Common.px2sp(context, tw));
		view.setGravity(Gravity.CENTER);
	}

	/**
	 * Note the argument order: the fifth is the reference page height and the sixth is the real
	 * page height. The int named left becomes the top margin.
	 */
	private void reset(DisplayMetrics dm, View view, int w, int h, int left, float reflayout_h, int layout_h) {
		float widthRate = w / Common.W;
		float heightRate = h / Common.H;
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		// addRule accumulates on the same params, so repeated calls keep the view centred.
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.width = (int) (dm.widthPixels * widthRate);
		lp.height = (int) (dm.heightPixels * heightRate);
		// Top-margin example: reference offset 80 on a reference page 400 high, with a real page
		// 600 high, gives 80 / 400 × 600 = 120 px.
		lp.topMargin = (int) (left / reflayout_h * layout_h);
	}

	/**
	 * Returns true for any locale language code that ends in en.
	 */
	private boolean isEn() {
		String language = getResources().getConfiguration().locale.getLanguage();
		if (language.endsWith("en")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The order matters: fields and the handler come first, then views, then listeners, then
	 * loadUser(), which fills those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setupView();
		// 给监听对象添加监听器
		addListener();
		loadUser();
		// Each lifecycle method forwards to the matching P7725SDK hook after calling super.
		P7725SDK.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		P7725SDK.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		P7725SDK.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		P7725SDK.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		P7725SDK.onStop(this);
	}

	/**
	 * Nulling context makes LoginHandler drop late results from worker threads and makes isAlive()
	 * return false.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivity = false;
		context = null;

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		P7725SDK.onDestroy(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		P7725SDK.onBackPressed(this);
	}

	/**
	 * IDs are resolved by name through RHelper on every click and compared in turn. The first
	 * match wins.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == RHelper.getIdResIDByName(context, "tv_to_customer")) // 进入客服界面
		{
			Intent intent = new Intent(context, CustomerServiceActivity.class);
			startActivity(intent);
		} else if (v.getId() == RHelper.getIdResIDByName(context, "tv_to_findpass")) {
			setFindpassView();
		} else if (v.getId() == RHelper.getIdResIDByName(context, "tv_to_changepass")) {
			setChangepassView();
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_login")) // 登陆按钮事件
		{
			// SIGN_TYPE is only active while the password box holds the placeholder for a saved
			// account.
			switch (loginType) {
			case PASSWORD_TYPE:
				// Whitespace is trimmed from both fields, so an input of only spaces counts as
				// empty.
				String name = et_login_input_username.getText().toString().trim();
				if (name == null || name.equals("")) {
					Toasts.makeText(context,
							context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_username")));
					return;
				}
				String pass = et_login_input_pass.getText().toString().trim();
				if (pass == null || pass.equals("")) {
					Toasts.makeText(context,
							context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password")));
					return;
				}
				// Only the username is lowercased; the password is sent as typed, apart from
				// trimming.
				name = name.toLowerCase();
				login(name, pass);

				break;
			// The sign path ignores the password box and relies on the stored login data for that
			// name.
			case SIGN_TYPE:
				String username = et_login_input_username.getText().toString().trim().toLowerCase();
				loginBySign(username);
				break;
			}
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_to_register")) {
			setRegisterView();
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_register")) {
			// 用户名
			String name_text = et_register_input_username.getText().toString().trim();
			if (name_text == null || name_text.equals("")) {
				Toasts.makeText(context,
						context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_username")));
				return;
			}
			// 密码
			String pass_text = et_register_input_pass.getText().toString().trim();
			if (pass_text == null || pass_text.equals("")) {
				Toasts.makeText(context,
						context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password")));
				return;
			}
			// 确认密码
			String passok_text = et_register_input_passok.getText().toString().trim();
			if (passok_text == null || passok_text.equals("")) {
				Toasts.makeText(context,
						context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password_sure")));
				return;
			}
			// 邮箱
			String email_text = et_register_input_email.getText().toString().trim();
			if (email_text == null || email_text.equals("")) {
				Toasts.makeText(context,
						context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_email")));
				return;
			}
			// 如果两次密码不一样
			if (!passok_text.equals(pass_text)) {
				Toasts.makeText(context,
						context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password2")));
				return;
			}
			// Lowercased so that it matches the lowercased names used by login and
			// change-password.
			name_text = name_text.toLowerCase();
			register(name_text, pass_text, email_text);
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_register_back")) {

			setLoginView();

		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_findpass_ok")) {
			// 用户名
			String name_text = et_findpass_input_username.getText().toString().trim();
			if (name_text == null || name_text.equals("")) {
				Toasts.makeTextLong(context,
						context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_username")));
				return;
			}
			// 邮箱
			String email_text = et_findpass_input_email.getText().toString().trim();
			if (email_text == null || email_text.equals("")) {
				Toasts.makeTextLong(context,
						context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_email")));
				return;
			}
			findPassword(name_text, email_text);
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_findpass_back")) {
			setLoginView();
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_changepass_ok")) {
			// 用户名
			String name_text = et_changepass_input_username.getText().toString().trim();
			if (name_text == null || name_text.equals("")) {
				Toasts.makeTextLong(context,
						context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_username")));
				return;
			}
			// 密码
			String pass_text = et_changepass_input_pass.getText().toString().trim();
			if (pass_text == null || pass_text.equals("")) {
				Toasts.makeTextLong(context,
						context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password")));
				return;
			}
			// 新密码
			String newpass_text = et_changepass_input_passnew.getText().toString().trim();
			if (newpass_text == null || newpass_text.equals("")) {
				Toasts.makeTextLong(context,
						context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password_new")));
				return;
			}
			// Only the username is lowercased; both passwords are sent as trimmed.
			name_text = name_text.toLowerCase();
			changePassword(name_text, pass_text, newpass_text);
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_changepass_back")) {
			setLoginView();
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_login_showList")) {
			// Passes the loaded names to the picker. The result is handled in onActivityResult.
			Intent intent = new Intent(context, UserListActivity.class);
			intent.putExtra("names", names);
			startActivityForResult(intent, 10000);
		}
	}

	/**
	 * Fades out whichever sub-page is visible, shows login, and empties every field on the three
	 * sub-pages so no earlier input remains.
	 */
	private void setLoginView() {
		Animation fadeout = AnimationUtils.loadAnimation(LoginActivity.this,
				RHelper.getAnimResIDByName(context, "p7725_sdk_fade_out"));

		if (ll_register.getVisibility() == View.VISIBLE) {
			ll_register.setAnimation(fadeout);
		} else if (ll_findpass.getVisibility() == View.VISIBLE) {
			ll_findpass.setAnimation(fadeout);
		} else if (ll_changepass.getVisibility() == View.VISIBLE) {
			ll_changepass.setAnimation(fadeout);
		}

		Animation fadein = AnimationUtils.loadAnimation(LoginActivity.this,
				RHelper.getAnimResIDByName(context, "p7725_sdk_fade_in"));
		ll_login.setAnimation(fadein);

		ll_login.setVisibility(View.VISIBLE);
		ll_register.setVisibility(View.GONE);
		ll_findpass.setVisibility(View.GONE);
		ll_changepass.setVisibility(View.GONE);
		// The login page's own fields are not cleared here; callers such as the change-password
		// success case rely on that.
		et_changepass_input_pass.setText(null);
		et_changepass_input_passnew.setText(null);
		et_changepass_input_username.setText(null);
		et_findpass_input_email.setText(null);
		et_findpass_input_username.setText(null);
		et_register_input_email.setText(null);
		et_register_input_pass.setText(null);
		et_register_input_passok.setText(null);
		et_register_input_username.setText(null);
	}

	/**
	 * The three show methods only switch visibility and fade from the login page. They do not
	 * clear fields.
	 */
	private void setRegisterView() {
		ll_login.setVisibility(View.GONE);
		ll_findpass.setVisibility(View.GONE);
		ll_changepass.setVisibility(View.GONE);
		ll_register.setVisibility(View.VISIBLE);
		Animation fadeout = AnimationUtils.loadAnimation(LoginActivity.this,
				RHelper.getAnimResIDByName(context, "p7725_sdk_fade_out"));
		ll_login.setAnimation(fadeout);
		Animation fadein = AnimationUtils.loadAnimation(LoginActivity.this,
				RHelper.getAnimResIDByName(context, "p7725_sdk_fade_in"));
		ll_register.setAnimation(fadein);
	}

	private void setFindpassView() {
		ll_login.setVisibility(View.GONE);
		ll_register.setVisibility(View.GONE);
		ll_changepass.setVisibility(View.GONE);
		ll_findpass.setVisibility(View.VISIBLE);
		Animation fadeout = AnimationUtils.loadAnimation(LoginActivity.this,
				RHelper.getAnimResIDByName(context, "p7725_sdk_fade_out"));
		ll_login.setAnimation(fadeout);
		Animation fadein = AnimationUtils.loadAnimation(LoginActivity.this,
				RHelper.getAnimResIDByName(context, "p7725_sdk_fade_in"));
		ll_findpass.setAnimation(fadein);
	}

	private void setChangepassView() {
		ll_login.setVisibility(View.GONE);
		ll_register.setVisibility(View.GONE);
		ll_findpass.setVisibility(View.GONE);
		ll_changepass.setVisibility(View.VISIBLE);
		Animation fadeout = AnimationUtils.loadAnimation(LoginActivity.this,
				RHelper.getAnimResIDByName(context, "p7725_sdk_fade_out"));
		ll_login.setAnimation(fadeout);
		Animation fadein = AnimationUtils.loadAnimation(LoginActivity.this,
				RHelper.getAnimResIDByName(context, "p7725_sdk_fade_in"));
		ll_changepass.setAnimation(fadein);
	}

	/**
	 * 用户登陆账号 ，进入用户中心
	 */
	private void login(String name, String pass) {
		// login() always receives trimmed strings from onClick; this guard only covers nulls.
		if (name == null || pass == null) {
			return;
		}
		// The dialog is non-cancelable and is dismissed by LoginHandler when any result message
		// arrives.
		showProgressDialog(RHelper.getStringByName(context, "com_7725_logining"));
		// The network call must run off the main thread; the result returns through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserManager manager = new UserManager(context, mHandler);
				JSONObject object = manager.login(name, pass);
				// Password login succeeds only if the reply code equals LOGIN_SUCCESS (1).
				loginResult(manager, object, LOGIN_SUCCESS, name);
			}
		}).start();
	}

	/**
	 * 用户通过加密方式登陆账号 ，进入用户中心
	 */
	private void loginBySign(String name) {
		// An empty name, such as no remembered user after registration, skips the attempt
		// entirely.
		if (name == null || name.equals("")) {
			return;
		}

		showProgressDialog(RHelper.getStringByName(context, "com_7725_logining"));

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 尝试通过用户名获取加密登陆数据
				UserManager manager = new UserManager(context, mHandler);
				// Stored login data is tried first; the SD card copy is the fallback.
				User user = manager.getUser(context, name);
				if (user == null) {
					try {
						// sdCardData is created in loadUser() during onCreate, before any click
						// can reach here.
						String jsonByName = sdCardData.getJsonByName(name);
						if (jsonByName != null && !jsonByName.equals("")) {
							JSONObject savedObject = new JSONObject(jsonByName);
							// 从sd卡数据生成新的user
							user = manager.parseJSON(savedObject);
						}
						// With no stored record anywhere, auto login is switched off and nothing
						// is sent to the handler.
						if (user == null) {
							// 表名该用户没有自动登陆过
							// 取消用户的自动登陆权限
							OtherManager.setAuto(context, false);
							// These early returns send no message, so the dialog is dismissed here
							// directly.
							dismissProgressDialog();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dismissProgressDialog();
						return;
					}
				}
				// 尝试自动登陆
				JSONObject object = manager.autoLogin(user);
				// 根据登陆结果显示效果
				loginResult(manager, object, LOGIN_AUTO_SUCCESS, name);

			}
		}).start();
	}

	/**
	 * 处理登陆结果并发送给handler
	 *
	 * @param manager
	 * @param object
	 * @param code
	 *            登陆成功时返回的code
	 * @param name
	 */
	void loginResult(UserManager manager, JSONObject object, int code, String name) {
		// Called on a worker thread. A null reply means no response and becomes message 3.
		if (object != null) {
			// 发送至handler处理登陆事件
			Message msg = Message.obtain();
			Bundle data = new Bundle();
			// currentP7725User is replaced even when the login fails.
			User user = manager.parseJSON(object);
			UserManager.currentP7725User = user;
			// The expected code differs by path: LOGIN_SUCCESS for password login and
			// LOGIN_AUTO_SUCCESS (5) for sign login. Both report LOGIN_SUCCESS to the handler.
			if (user != null && user.getCode() == code) {
				msg.what = LOGIN_SUCCESS;
				UserDeclare.visitList = true;
				// 把数据保存到本地
				manager.saveDataToXML(object, name);
				// Remembered name and auto-login flag let loadUser() and sign login pick this
				// account next time.
				OtherManager.rememberCurrentUserName(context, name);
				// 用户成功登陆，开启自动登陆功能
				OtherManager.setAuto(context, true);
				UserDeclare.setUser(user);
				// 同时保存到SharedPreferences
				UserDeclare.saveUserToSP(context, object);

				// 将数据保存到sd卡中
				if (FileUtils.checkSDCard()) {
					if (sdCardData == null) {
						sdCardData = new SDCardData();
					}
					try {
						// SD card errors are only printed; login still succeeds.
						sdCardData.saveDataBySDCard(object, name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				// Any other code is a failure. The handler shows the server message from the
				// parsed user.
				msg.what = QUICK_LOGIN_SUCCESS;
			}
			data.putSerializable("user", user);
			msg.setData(data);
			mHandler.sendMessage(msg);

		} else {
			// 3 is handled as a timeout.
			mHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Message codes: 1 login ok, 2 login failed, 3 no response, 4/5 register ok/failed, 6/7 find
	 * password ok/failed, 8/9 change password ok/failed.
	 */
	@SuppressLint("HandlerLeak")
	final class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results that arrive after onDestroy are dropped.
			if (context == null) {
				return;
			}
			// One dialog serves every request, so every result dismisses it first.
			dismissProgressDialog();
			Bundle data = msg.getData();
			// 请求结果数据,网络错误的时候不存在
			User user = (User) data.getSerializable("user");
			// For message 3 the bundle is empty and user is null; only cases that read user depend
			// on it.
			switch (msg.what) {
			case LOGIN_SUCCESS:// 登录成功
				// 开启自动心跳
				HeartManager.getHeartManager(context).startHeartbeat();
				// Blanks the username on the user object passed back to the caller.
				Intent intent = new Intent();
				user.setUsername("");
				intent.putExtra("user", user);
				// 发送事件回调
				if (lastCallBack != null) {
					// Uses the static callback and request code set by login(). If none was set,
					// the activity just finishes.
					lastCallBack.onEventDispatch(resultCode, intent);
				}
				LoginActivity.this.finish();
				break;
			// Login failure, so the server message is shown in a dialog and the screen stays open.
			case QUICK_LOGIN_SUCCESS:
				complain(user.getMessage(), null);
				break;
			// Also reached when find password gets a reply that cannot be parsed.
			case 3:// 网络超时
				complain(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_timeout")), null);
				break;
			case 4:// 注册成功
				// Confirming the register dialog logs in by sign with the name registration
				// remembered.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String currentLoginName = UserManager.getCurrentName(context);
						loginBySign(currentLoginName);
						DialogUtils.dismiss();
					}
				};
				complain(user.getMessage(), listener);
				break;
			case 5:// 注册失败
				complain(user.getMessage(), null);
				break;
			// complain2 closes its dialog on confirm; complain uses whatever listener it is given.
			case 6:// 找回密码成功
				complain2(LoginActivity.this.getResources()
						.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_findpass_ok")));
				break;
			case 7:// 找回密码失败
				complain(user.getMessage(), null);
				break;
			// Copies the new credentials into the login page so the user can sign in at once.
			case 8:// 修改密码成功
				complain2(LoginActivity.this.getResources()
						.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_changepass_ok")));
				// 修改己修改的用户
				username = et_changepass_input_username.getText().toString().toLowerCase();
				// Read before setLoginView(), which empties these change-password fields.
				newpassword = et_changepass_input_passnew.getText().toString().trim();
				setLoginView();
				// Setting the username fires the watcher, which clears the password, so the
				// password is set after it and loginType is set last.
				et_login_input_username.setText(username);
				et_login_input_pass.setText(newpassword);
				loginType = PASSWORD_TYPE;
				break;
			case 9:// 修改密码失败
				complain(user.getMessage(), null);
				break;
			default:
				break;
			}
		}
	}

	// ----------------------------------------
	// 弹框，点击按钮后dismiss
	void complain2(String msg) {
		// The OK button only dismisses the dialog shown by DialogUtils.
		DialogUtils.showDialog(this, msg, getResources().getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_ok")),
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						DialogUtils.dismiss();
					}
				});
	}

	/**
	 * A null listener is passed straight to DialogUtils; its effect there is not shown.
	 */
	void complain(String msg, OnClickListener listener) {
		DialogUtils.showDialog(context, msg, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_sure")),
				listener);
	}

	/**
	 * Created lazily and reused. If it is already showing, the new message is ignored.
	 */
	void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
		}
		if (progressDialog.isShowing()) {
			return;
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * Safe to call when no dialog was ever created.
	 */
	void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// P7725SDK中登陆按钮回调
	static ITopSDKEventsListener lastCallBack;

	/* ---------------------------------获取sdk配置---------------------------------------- */
	private void getSdkRuntimeConf() {

		// Uses a UserManager with no handler. The config reply is parsed into the manager and no
		// message is sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				UserManager manager = new UserManager(context, null);
				String jsonObject = manager.getSdkRuntimeConf();
				manager.parseCof(jsonObject);
			}

		}).start();

	}

	/* ---------------------------------------注 册----------------------------------- */
	void register(String name, String pass, String email) {
		// onClick has already rejected empty values, so this guard only covers nulls.
		if (name == null || pass == null || email == null) {
			Toasts.makeText(context,
					context.getString(RHelper.getStringResIDByName(context, "text_input_error")));
			return;
		}

		// Runs the request on a worker thread and reports through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				UserManager manager = new UserManager(context, mHandler);
				JSONObject object = manager.register(name, pass, email);

				if (object != null) {
					// 发送至handler处理注册事件
					Print.out("注册结果：" + object);
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					User user = manager.parseJSON(object);
					// Registration succeeds only with reply code REGIST_SUCCESS (2).
					if (user != null && user.getCode() == REGIST_SUCCESS) {
						// 把数据保存到本地
						manager.saveDataToXML(object, name);
						// The XML record uses the typed name, but the remembered name and SD
						// record use the server's username.
						OtherManager.rememberCurrentUserName(context, user.getUsername());
						UserDeclare.setUser(user);
						// 同时保存到SharedPreferences
						UserDeclare.saveUserToSP(context, object);

						// 将数据保存到sd卡中
						if (FileUtils.checkSDCard()) {
							// A local SDCardData is used here, separate from the field used by
							// sign login.
							SDCardData sdCardData = new SDCardData();
							try {
								sdCardData.saveDataBySDCard(object, user.getUsername());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// 4 and 5 are the register success and failure cases in LoginHandler.
						msg.what = 4;

					} else {
						msg.what = 5;

					}
					data.putSerializable("user", user);
					msg.setData(data);
					mHandler.sendMessage(msg);

				} else {
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
		// The thread starts before the dialog is shown.
		showProgressDialog("註冊中 ...");
	}

	/* ----------------------------找回密码------------------------- */
	private void findPassword(String name, String email) {
		// Shared dialog; dismissed by whichever message the thread sends.
		showProgressDialog(RHelper.getStringByName(context, "com_7725_loading"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserManager manager = new UserManager(context, mHandler);
				JSONObject object = manager.forgetPassword(name, email);
				if (object != null) {
					// A reply that cannot be parsed to a user falls through to message 3.
					User user = manager.parseJSON(object);
					if (user != null) {
						// 发送至handler处理
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putSerializable("user", user);
						msg.setData(data);
						Print.out("" + user.getCode());
						// 11 is the reply code for a successful password reset.
						if (user.getCode() == 11) // 密码找回成功
						{
							msg.what = 6;
						} else // 密码 找回失败
						{
							msg.what = 7;
						}
						mHandler.sendMessage(msg);
						return;
					}
				}
				// Reached when there is no reply or the reply cannot be parsed.
				mHandler.sendEmptyMessage(3);
			}
		}).start();

	}

	/* ----------------修改密码------------------ */
	private void changePassword(String name, String password, String password_new) {
		// Same flow as findPassword, with change-password codes.
		showProgressDialog(RHelper.getStringByName(context, "com_7725_loading"));
		new Thread(new Runnable() {

			@Override
			public void run() {
				UserManager manager = new UserManager(context, mHandler);
				JSONObject object = manager.changePassword(name, password, password_new);
				if (object != null) {
					// 发送至handler处理
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					User user = manager.parseJSON(object);
					// Reply code 7 means the password was changed.
					if (user != null && user.getCode() == 7) // 密码修改成功
					{
						msg.what = 8;
					} else // 密码修改失败
					{
						msg.what = 9;
					}
					data.putSerializable("user", user);
					msg.setData(data);
					mHandler.sendMessage(msg);
				} else {
					// A null reply is shown as a timeout.
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();

	}

	/* -------------获取sharepre数据完sd数据中对应档案的密码等登陆数据------------- */
	void loadUser() {
		// 获取sd卡bean
		sdCardData = new SDCardData();
		// Name lists are read on the main thread; the merge below runs in the background.
		final ArrayList<String> sdLists = sdCardData.getAllName(context);

		final UserManager userManager = new UserManager(context, mHandler);
		// A fresh list is fetched again after the merge when saved names exist.
		final ArrayList<String> sharepreLists = userManager.getSavedUserNames();

		showProgressDialog(RHelper.getStringByName(context, "com_7725_loading"));

		// The screen stays behind the non-cancelable dialog until the posted runnable dismisses
		// it.
		new Thread() {
			@Override
			public void run() {
				// 将sdcard多出 的档案 写入sharepreference
				for (String sharepreList : sharepreLists) {
					// For every pair of saved and SD names that differ, the SD record is saved
					// again under its bind_username if set, otherwise under its username.
					for (String sdList : sdLists) {
						// With one saved name and two SD names, one of which matches, only the
						// other SD record is written.
						if (!sharepreList.equals(sdList)) {
							try {
								Print.out("KEY sdList : " + sdList);
								Print.out("KEY sharepreList : " + sharepreList);
								String jsonByName = sdCardData.getJsonByName(sdList);
								if (jsonByName == null) {
									continue;
								}
								JSONObject obj = new JSONObject(jsonByName);
								User user = userManager.parseJSON(obj);

								// The parsed user is used without a null check.
								String bind_username = user.getBind_username();
								if (bind_username == null || bind_username.equals("")) {
									userManager.saveDataToXML(obj, user.getUsername());
								} else {
									userManager.saveDataToXML(obj, bind_username);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}
				// sharepre没有对应的档案
				if (sharepreLists.size() == 0) {
					// With no saved accounts, the SD card names become the list and every SD
					// record is copied into saved storage.
					names = sdLists;
					try {
						// 存入sharepre
						for (String sdList : names) {
							String jsonByName = sdCardData.getJsonByName(sdList);
							if (jsonByName == null) {
								continue;
							}
							JSONObject obj = new JSONObject(jsonByName);
							User user = userManager.parseJSON(obj);

							String bind_username = user.getBind_username();
							if (bind_username == null || bind_username.equals("")) {
								userManager.saveDataToXML(obj, user.getUsername());
							} else {
								userManager.saveDataToXML(obj, bind_username);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The name is chosen from the SD list, because nothing is remembered in saved
					// storage.
					currentname = sdCardData.getFirstNameBySDCard(sdLists, context);
				} else {
					// Re-read so that names merged in above are included.
					names = userManager.getSavedUserNames();
					currentname = UserManager.getCurrentName(context);
				}

				// Views must be updated on the main thread, so the result is posted to mHandler.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();

						// 设置账号列表显示
						showOrGoneListname(names);
						// With no names, the login fields stay empty and password login remains
						// selected.
						if (!names.isEmpty()) {
							// Falls back to the first name when the remembered one is missing or
							// no longer in the list.
							if (currentname == null || currentname.equals("") || !names.contains(currentname)) {
								cName = names.get(0);
							} else {
								cName = currentname;
							}
							if (cName != null && !cName.equals("")) {
								// The username is set first because its watcher clears the
								// password. Only then are the placeholder and sign login applied.
								et_login_input_username.setText(cName);
								et_login_input_pass.setText("******");
								loginType = SIGN_TYPE;
							}
						}
					}
				});
			}
		}.start();

	}

	/**
	 * The button appears only when there are at least two names and UserDeclare.visitList is set;
	 * a successful login in loginResult sets it.
	 */
	private void showOrGoneListname(ArrayList<String> names2) {
		if (names2.size() <= 1) {
			btn_login_showList.setVisibility(View.GONE);
		} else {
			if (UserDeclare.visitList) {
				btn_login_showList.setVisibility(View.VISIBLE);
			} else {
				btn_login_showList.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code 10000.
		if (resultCode == UserListActivity.resultCode) {
			String selectedName = data.getStringExtra("name");
			if (selectedName != null && !selectedName.equals("")) {
				et_login_input_username.setText(selectedName);
				et_login_input_pass.setText("******");
				loginType = SIGN_TYPE;
			}
		}
	}

	/**
	 * 关闭activity public 修饰。使该静态方法可以被外界调用
	 */
	public static void kill() {
		// Uses the static context, so it closes the current instance; it needs an instance to be
		// alive.
		Activity activity = (Activity) context;
		activity.finish();
	}

	/**
	 * True from init() until onDestroy().
	 */
	public static boolean isAlive() {
		return context != null;
	}

	/**
	 * 响应返回按钮事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a sub-page returns to the login page. Back on the login page hands control to
		// LoginProActivity with the same request code and callback, then finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (ll_login.getVisibility() == View.GONE) {
				setLoginView();
			} else {
				LoginProActivity.login(resultCode, lastCallBack, LoginActivity.this);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Entry point for callers: the callback and request code are stored statically before the
	 * activity starts, because LoginHandler and succeed() read them later.
	 */
	public static void login(int resultCode, ITopSDKEventsListener event, Activity activity) {

		Intent intent = new Intent(activity, LoginActivity.class);
		LoginActivity.lastCallBack = event;
		LoginActivity.resultCode = resultCode;
		activity.startActivityForResult(intent, resultCode);
	}

	/**
	 * Dispatches to the callback that the latest login() call stored, with its request code.
	 */
	public static void succeed(Intent data) {
		lastCallBack.onEventDispatch(resultCode, data);
	}
}
