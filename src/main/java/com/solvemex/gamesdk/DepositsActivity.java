/*
 * Runs the in-game deposit screen: a web page in the inherited WebView drives the shop, and in-app
 * billing through IabHelper completes each purchase. The static pay and payMent helpers pack
 * server id, role name, role id, info, extra and an optional remark into the PARAMS extra.
 * onCreate then either shows an account-binding form for an unbound quick-login or Facebook user,
 * or builds a signed entry URL and loads it. When the page calls the deposit bridge method,
 * billing runs setup, inventory query, purchase flow and consume in that order, and submitOrder
 * stores and submits the consumed purchase. Background threads report back through mHandler, and
 * finish notifies the static bind and pay listeners.
 */
package com.solvemex.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solvemex.gamesdk.base.WebLayoutBase;
import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.entity.Order;
import com.solvemex.gamesdk.entity.PayResult;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.manager.BillingManager;
import com.solvemex.gamesdk.manager.DBManager3;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.DialogUtils;
import com.solvemex.gamesdk.util.PhoneIdUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SDCardData;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.util.WebUtil;
import com.solvemex.gamesdk.util.billing.IabHelper;
import com.solvemex.gamesdk.util.billing.IabResult;
import com.solvemex.gamesdk.util.billing.Inventory;
import com.solvemex.gamesdk.util.billing.Purchase;
import com.solvemex.gamesdk.util.billing.SkuDetails;
import com.solvemex.gamesdk.view.RegistLayoutModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

/**
 * Relies on WebLayoutBase for webView, headRelativeLayout, centreRelativeLayout, ll_root,
 * backButton and context, and acts as the click listener for backButton.
 */
public class DepositsActivity extends WebLayoutBase implements OnClickListener {
    /**
     * Intent extra holding a ShopType index; when it is absent, showView reads 1, which maps to
     * MONEY.
     */
    public static final String ITEM_SHOP = "item_shop";
    public static final String PARAMS = "params";
    /**
     * With BINDING_FINISH, a successful binding closes the activity. With BINDING_DEFAULT, the
     * binding form is hidden and the deposit page loads.
     */
    public static final String BINDING_FLAG = "binding_flag";
    public static final int BINDING_DEFAULT = 0;
    public static final int BINDING_FINISH = 1;
    /**
     * Passed to launchPurchaseFlow; onActivityResult hands the matching result to mHelper, which
     * then calls mPurchaseFinishedListener.
     */
    public static final int RC_REQUEST = 10001; // 购买流程的请求码
    /**
     * Keys looked up in the Properties from WebUtil.getProperties. showWeb picks one of the three
     * deposit keys by ShopType, and HEAD_URL gives the entry page that receives the signed
     * redirect.
     */
    private static final String REDIRECT_URL = "redirect_url";
    private static final String DEPOSIT_URL = "deposit_url";
    private static final String DEPOSIT_ITEM_URL = "deposit_item_url";
    private static final String DEPOSIT_PAYMENT_URL = "deposit_payment_url";
    private static final String HEAD_URL = "deposit_head_url";
    /**
     * Shared by showProgressDialog and dismiss; it is assigned both in onCreateDialog(2) and at
     * the start of showWeb.
     */
    ProgressDialog progressDialog;
    /**
     * Last URL reported by DepositWebViewClient.onPageFinished; onClick uses it to decide whether
     * back closes the activity or reloads the entry page.
     */
    String finishUrl;
    String deposit_url;
    /**
     * Starts as the head URL and ends as the fully signed entry URL that showDepositsUrl and the
     * back button reload.
     */
    String urls;
    /**
     * Holds the PARAMS extra in showWeb; initBilling later replaces it with a one-element SKU list
     * for the inventory query.
     */
    ArrayList<String> list;
    HashMap<String, Object> map;
    String head_url;
    String game;
    String token;
    long timestamp;
    WebUtil webUtil;
    RelativeLayout bindingRelativeLayout;
    Activity activity;
    EditText et_binding_input_username, et_binding_input_pass, et_binding_input_passok, et_binding_input_email;
    Button btn_binding, btn_binding_back;
    UserManager userManager;
    /**
     * Sent as developer payload with every purchase flow and compared case-insensitively by
     * verifyDeveloperPayload on both new and already-owned purchases.
     */
    String payload = "otopgame.sdk";
    IabHelper mHelper;
    String base64EncodedPublicKey = "";
    /**
     * Created by the deposit bridge call, then filled by the inventory and consume listeners
     * before submitOrder sends it.
     */
    Order mOrder;
    /**
     * Product id parsed from the deposit data; the inventory query, the owned-purchase check, the
     * purchase flow and the SKU check after purchase all use it.
     */
    String SKU_GAS = "";
    ShopType mShopType = ShopType.MONEY;
    /**
     * Second billing step, run after setup succeeds: it reads the SKU's store details and either
     * consumes an existing purchase or starts a new one.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
            // Billing callbacks are posted to mHandler, which was created on the main thread, so
            // the dialogs and alerts below run on the UI thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    if (result.isFailure()) {
                        // A failure other than the generic error response shows the result's own
                        // text; the generic error shows the localized pay-failure string instead.
                        if (result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_ERROR) {
                            complain(result.toString(), false);
                        } else {
                            complain(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_pay_failure")), false);
                        }
                        return;
                    }
                    SkuDetails sku = inventory.getSkuDetails(SKU_GAS);
                    // When the query returned no details for SKU_GAS, the listener stops here: the
                    // progress dialog is already closed and no message appears.
                    if (sku == null) {
                        return;
                    }
                    // Price, SKU id, item type and description from the store listing are copied
                    // into the order before any purchase is made.
                    mOrder.setAgentMoney(sku.getPrice());
                    mOrder.setSku(sku.getSku());
                    mOrder.setItemType(sku.getType());
                    mOrder.setDescription(sku.getDescription());

                    Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
                    // An unconsumed purchase of the same SKU with a matching payload is consumed
                    // and submitted instead of buying again; one with a different payload falls
                    // through to a new purchase flow.
                    if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                        mHelper.consumeAsync(inventory.getPurchase(SKU_GAS), mConsumeFinishedListener);
                        return;
                    }
                    mHelper.launchPurchaseFlow(activity, SKU_GAS, RC_REQUEST, mPurchaseFinishedListener, payload);
                    showProgressDialog(RHelper.getStringByName(context, "com_7725_loading"));
                }
            });
        }
    };

    /**
     * Third billing step: it handles the result of the purchase screen started with RC_REQUEST.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
            mHandler.post(new Runnable() {
                public void run() {
                    dismiss();
                    if (result.isFailure()) {
                        // Only a user cancel tells the server, through billingCancelOrder; every
                        // other failure is just logged.
                        if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                            billingCancelOrder(context, mOrder);
                        }
                        Print.out("购买失败 result.getResponse():" + result.getResponse());
                        return;
                    }
                    if (!verifyDeveloperPayload(purchase)) {
                        complain(getResources().getString(RHelper.getStringResIDByName(context,
                                "com_7725_purchase_failure_verify")), false);
                        return;
                    }
                    // Only a purchase of the requested SKU is consumed, and the loading dialog
                    // stays up until the consume callback closes it.
                    if (purchase.getSku().equals(SKU_GAS)) {
                        Print.out("购买成功，执行消耗：" + SKU_GAS);
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        showProgressDialog(getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_loading2")));
                    }
                }
            });
        }
    };

    /**
     * Last billing step: once the purchase is consumed, the order gets its receipt data and is
     * submitted.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(final Purchase purchase, final IabResult result) {
            mHandler.post(new Runnable() {
                public void run() {
                    dismiss();
                    int state = purchase.getPurchaseState();
                    // Success needs both a successful consume and a purchase state of 0. Anything
                    // else shows the consume-failure text with the result appended, and nothing is
                    // submitted.
                    if (result.isSuccess() && state == 0) {
                        Print.out("消耗成功：" + SKU_GAS + " : state " + state);
                        // Order id, purchase time, original JSON and signature are copied so the
                        // submission carries the signed receipt.
                        mOrder.setAgentOrder(purchase.getOrderId());
                        mOrder.setPayTime("" + purchase.getPurchaseTime());
                        mOrder.setSignedData(purchase.getOriginalJson());
                        mOrder.setSignature(purchase.getSignature());
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The id "0" marks a new purchase for submitOrder. Passing
                                // mHandler makes the result come back as a pay message, so the
                                // page shows it.
                                submitOrder(context, mOrder, "0", mHandler);
                            }
                        });
                        thread.start();
                    } else {
                        Print.out("消耗失败：" + SKU_GAS);
                        complain(getResources().getString(RHelper.getStringResIDByName(context,
                                "com_7725_consume_failure"))
                                + String.valueOf(result), false);
                    }
                }
            });
        }
    };

    /**
     * Hub for results from worker threads. Binding results arrive with a what code and a "user"
     * entry; submitOrder results arrive either as a "pay" entry with what 0 or as an empty what 2.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the progress dialog first, whatever its code.
            dismiss();
            Bundle b = msg.getData();
            User user = (User) b.getSerializable("user");
            switch (msg.what) {
                // Binding succeeded: isBind is set so finish will call the bind listener, and the
                // activity either closes or moves on to the deposit page, depending on
                // BINDING_FLAG.
                case 1:
                    // Drops the managed dialog with id 2, so the next showDialog(2) builds a new
                    // one through onCreateDialog.
                    removeDialog(2);
                    isBind = true;
                    int bindingFlag = getIntent().getIntExtra(BINDING_FLAG, BINDING_DEFAULT);
                    if (BINDING_FINISH == bindingFlag) {
                        finish();
                    } else {
                        bindingRelativeLayout.setVisibility(View.GONE);
                        Toasts.makeTextLong(context, RHelper.getStringResIDByName(context, "p7725_sdk_tv_binding_success"));
                        showWeb();
                    }
                    break;
                // Sent by submitOrder when the server gave no result for a new purchase; the order
                // has been kept in the local database.
                case 2:
                    complain(activity.getResources().getString(RHelper.getStringResIDByName(context, "com_7725_submit_FAIL__1"))
                            , false);
                    break;
                // The server answered the binding request without the success code; its message,
                // carried in the "user" entry, is shown.
                case 3:
                    showDialog(user.getMessage(), null);
                    break;
                case 4:
                    showDialog(getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_timeout")), null);
                    break;
            }
            // Checked for every message. A pay result sets isPay, which finish later reports to
            // the pay listener.
            PayResult pay = (PayResult) b.getSerializable("pay");
            if (pay != null) {
                isPay = true;
                // Code 4 passes true to complain, so pressing the alert button also finishes the
                // activity; any other code leaves the page open.
                if (pay.getCode() == 4) {
                    complain(pay.getMessage(), true);
                } else {
                    complain(pay.getMessage(), false);
                }
            }
        }

    };
    /**
     * Set only by a successful binding; finish calls the bind listener only when it is true.
     */
    private boolean isBind = false;
    boolean isPay = false;

    /**
     * checkNet runs before showView, so with no network the error page loads first. showView then
     * still runs and may show the binding form or start loading the deposit page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        checkNet();
        showView();
    }

    /**
     * Decides the first screen. An unbound quick-login account that is the current user, or a
     * Facebook user whose isBind is "2", gets the binding form; everyone else goes straight to the
     * deposit page.
     */
    private void showView() {
        int shop = getIntent().getIntExtra(ITEM_SHOP, 1);
        mShopType = ShopType.getShopType(shop);
        userManager = new UserManager(context, mHandler);
        // The helper is created here but set up only in initBilling, after the page asks for a
        // deposit.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        // The quick-login record holds the saved account JSON and a flag telling whether it has
        // already been bound.
        HashMap<String, Object> map = userManager.getQuickLoginData();
        String quickJson = (String) map.get("user_json");
        boolean result = (boolean) map.get("is_binding");
        User user = userManager.parseJSON(quickJson);
        if (user != null) {
            String currentUserName = UserManager.getCurrentName(activity);
            boolean is = currentUserName.equals(user.getUsername());
            // The form appears only when the quick-login account is the one currently in use and
            // is still unbound.
            if (is && !result) {
                showBindingView(user, "autoregs");
                return;
            }
        }

        user = UserDeclare.getUser(this);
        if (user != null) {
            if ("facebook".equals(user.getChannel())) {
                if ("2".equals(user.getIsBind())) {
                    showBindingView(user, "facebook");
                    return;
                }
            }
        }
        showWeb();
    }

    /**
     * Builds the binding form from the registration layout, reusing its fields and buttons with
     * binding texts. The flag picks which name the new account is bound to.
     */
    private void showBindingView(final User user, final String flag) {
        headRelativeLayout.setVisibility(View.GONE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Common.W and Common.H are swapped to match the orientation. For example, W=1280 and
        // H=720 in portrait becomes W=720 and H=1280; a pair already holding 720 (portrait) or
        // 1280 (landscape) in W stays as it is.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Common.W != 720) {
                float temp = Common.W;
                Common.W = Common.H;
                Common.H = temp;
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Common.W != 1280) {
                float temp = Common.W;
                Common.W = Common.H;
                Common.H = temp;
            }
        }
        // Inflated against ll_root for its layout parameters but not attached there; it is added
        // to centreRelativeLayout below, centred and filling the parent.
        bindingRelativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context,
                "p7725_sdk_layout_register"), ll_root, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centreRelativeLayout.addView(bindingRelativeLayout, layoutParams);
        RegistLayoutModel rlm = new RegistLayoutModel(activity, bindingRelativeLayout, dm);
        et_binding_input_username = rlm.et_register_input_username;
        et_binding_input_pass = rlm.et_register_input_pass;
        et_binding_input_passok = rlm.et_register_input_passok;
        et_binding_input_email = rlm.et_register_input_email;

        btn_binding = rlm.btn_register;
        btn_binding_back = rlm.btn_register_back;
        btn_binding_back.setText(RHelper.getStringResIDByName(context, "p7725_sdk_tv_binding_do_not"));
        btn_binding.setText(RHelper.getStringResIDByName(context, "p7725_sdk_tv_binding_to"));
        rlm.tv_register_title.setText(RHelper.getStringResIDByName(context, "p7725_sdk_tv_binding_title"));
        // Checks the fields in order (username, password, confirmation, email) and then that the
        // two passwords match, showing one toast and stopping at the first problem.
        btn_binding.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = et_binding_input_username.getText().toString().trim();
                if (username == null || username.equals("")) {
                    Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context,
                            "p7725_sdk_text_no_username")));
                    return;
                }
                String pass = et_binding_input_pass.getText().toString().trim();
                if (pass == null || pass.equals("")) {
                    Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context,
                            "p7725_sdk_text_no_password")));
                    return;
                }
                String passok = et_binding_input_passok.getText().toString().trim();
                if (passok == null || passok.equals("")) {
                    Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context,
                            "p7725_sdk_text_no_password_sure")));
                    return;
                }
                String email = et_binding_input_email.getText().toString().trim();
                if (email == null || email.equals("")) {
                    Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context,
                            "p7725_sdk_text_no_email")));
                    return;
                }
                if (!passok.equals(pass)) {
                    Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password2")));
                    return;
                }
                // The username is lowercased before sending. A Facebook user binds the name
                // remembered as current; a quick-login user binds the quick-login account's own
                // name.
                if ("facebook".equals(flag)) {
                    bindingQuickLoginRequest(username.toLowerCase(), pass, email, UserManager.getCurrentName(context));
                } else {
                    bindingQuickLoginRequest(username.toLowerCase(), pass, email, user.getUsername());
                }
            }
        });
        // Skipping the binding hides the form and continues to the deposit page, with isBind still
        // false.
        btn_binding_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindingRelativeLayout.setVisibility(View.GONE);
                showWeb();
            }
        });
    }

    /**
     * Sends the binding request on a worker thread and reports through mHandler. The what code is
     * 1 for success, 3 when the server answered without the success code, and 4 when no user could
     * be parsed.
     */
    private void bindingQuickLoginRequest(final String username, final String pass, final String email, final String quickUsername) {
        showProgressDialog("logining...");
        final Message msg = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = userManager.bindingAccount(username, pass, email, quickUsername);
                User user = userManager.parseJSON(json);
                if (user != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", user);
                    msg.setData(bundle);
                    if (user.getCode() == LoginActivity.BINDING_SUCCESS) {
                        // On success the response is saved to XML and to the SD card under the new
                        // name, the quick-login record is marked bound, and the new name becomes
                        // the current one.
                        userManager.saveDataToXML(json, username);
                        new SDCardData().saveDataBySDCard(json, username);
                        userManager.saveQuickLoginData(null, true);
                        OtherManager.rememberCurrentUserName(context, username);
                        // Server id, role id and role name are copied from the user still logged
                        // in, so the new user keeps them when it replaces that user through
                        // UserDeclare.setUser.
                        user.setServerid(UserDeclare.getUser(activity).getServerid());
                        user.setRoleid(UserDeclare.getUser(activity).getRoleid());
                        user.setRolename(UserDeclare.getUser(activity).getRolename());
                        UserDeclare.setUser(user);
                        UserDeclare.saveUserToSP(context, json);
                        msg.what = 1;
                    } else {
                        msg.what = 3;
                    }
                } else {
                    msg.what = 4;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * First billing step, started by the deposit bridge call. A failed setup ends with an alert
     * for the listed response codes; any other failure code returns without a message.
     */
    private void initBilling() {
        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    dismiss();
                    if (!result.isSuccess()) {
                        switch (result.getResponse()) {
                            case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                                complain(getResources().getString(RHelper.getStringResIDByName(context, "com_7725_setup_isSuccess_BILLING_UNAVAILABLE")), false);
                                break;
                            case 4:
                                complain(getResources().getString(RHelper.getStringResIDByName(context, "com_7725_setup_isSuccess_ITEM_UNAVAILABLE")), false);
                                break;
                            // Codes 5, 7, 8 and the generic error all show the same
                            // purchase-failure text.
                            case 5:
                                complain(getResources().getString(RHelper.getStringResIDByName(context, "com_7725_purchase_failure")), false);
                                break;
                            case IabHelper.BILLING_RESPONSE_RESULT_ERROR:
                                complain(getResources().getString(RHelper.getStringResIDByName(context, "com_7725_purchase_failure")), false);
                                break;
                            case 7:
                                complain(getResources().getString(RHelper.getStringResIDByName(context, "com_7725_purchase_failure")), false);
                                break;
                            case 8:
                                complain(getResources().getString(RHelper.getStringResIDByName(context, "com_7725_purchase_failure")), false);
                                break;
                        }
                        return;
                    }
                    // The inventory is queried with SKU details for the single SKU_GAS, and the
                    // answer goes to mGotInventoryListener.
                    list = new ArrayList<>();
                    list.add(SKU_GAS);
                    if (mHelper != null) {
                        mHelper.queryInventoryAsync(mGotInventoryListener, list);
                    }
                    showProgressDialog(RHelper.getStringByName(context, "com_7725_loading"));
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Set in onDestroy so that showProgressDialog stops posting dialog work for a destroyed
     * activity; dismiss does not check it.
     */
    private boolean isDestroyed = false;

    /**
     * Posted to the main thread, so worker and bridge threads can call it. On first use,
     * showDialog(2) builds the dialog through onCreateDialog, which assigns progressDialog before
     * the message is set.
     */
    void showProgressDialog(final String message) {
        if (isDestroyed) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialog(2);
                progressDialog.setMessage(message);
            }
        });
    }

    /**
     * Posted rather than run at once, so it also works from background threads and runs after any
     * showProgressDialog posted earlier.
     */
    void dismiss() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Only id 2 is handled here; the Activity caches the returned dialog until removeDialog(2)
     * discards it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 2) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(RHelper.getStringByName(context, "com_7725_loading"));
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Compares with the fixed payload field, ignoring case. A purchase whose developer payload is
     * null returns false, because equalsIgnoreCase(null) is false.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        if (this.payload.equalsIgnoreCase(p.getDeveloperPayload())) {
            return true;
        }
        return false;
    }

    void complain(String message, boolean isSuccess) {
        alert(message, isSuccess);
    }

    /**
     * A finishing activity can no longer host a dialog window, so the message goes into a long
     * toast instead. Otherwise a non-cancelable dialog with one button is shown, and that button
     * finishes the activity when isSuccess is true.
     */
    void alert(String message, final boolean isSuccess) {
        if (activity.isFinishing()) {
            Toasts.makeTextLong(activity, message);
        } else {
            AlertDialog.Builder bld = new AlertDialog.Builder(this)
                    .setMessage(message).setNeutralButton(context.getString(RHelper.
                            getStringResIDByName(context, "p7725_sdk_text_sure")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isSuccess) {
                                        finish();
                                    }
                                }
                            });
            AlertDialog dialog = bld.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Stores the order, sends it to the server on a new thread, and cleans up the stored rows
     * afterwards. An id of "0" means a new purchase; any other id is the database row of an order
     * saved earlier.
     */
    public static void submitOrder(final Context context, final Order order, final String id, final Handler mHandler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager3 mDBManager = new DBManager3(context);
                try {
                    // The order is written before the network call, so it survives in the local
                    // database if the submission never finishes.
                    mDBManager.addOrder(order.toString(), order.getOid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mDBManager.closeDB();

                BillingManager billingManager = new BillingManager();
                Message msg = Message.obtain();
                // A null PayResult is treated as no answer from the server.
                PayResult pay = billingManager.submit(context, order, "无");
                if (pay != null) {
                    System.out.println(pay.toString());
                    // For a resubmitted order, its old row is removed by id once the server has
                    // answered.
                    if (!id.equals("0")) {
                        mDBManager = new DBManager3(context);
                        mDBManager.deleteById(id);
                        mDBManager.closeDB();
                    }
                    if (null != mHandler) {
                        Bundle data = new Bundle();
                        data.putSerializable("pay", pay);
                        msg.setData(data);
                        // msg.what stays 0, so in handleMessage only the pay branch runs.
                        mHandler.sendMessage(msg);
                    } else {
                        Print.out("储值成功");
                    }
                    // After any server answer, rows stored under this order id are also deleted,
                    // including the row just added above.
                    mDBManager = new DBManager3(context);
                    mDBManager.deleteByOrderid(order.getOid());
                    mDBManager.closeDB();
                } else {
                    // A new purchase with no answer is stored again and reported as what 2. A
                    // resubmission with no answer keeps its row and reports nothing.
                    if (id.equals("0")) {
                        mDBManager = new DBManager3(context);
                        try {
                            mDBManager.addOrder(order.toString(), order.getOid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mDBManager.closeDB();
                        if (null != mHandler) {
                            mHandler.sendEmptyMessage(2);
                        } else {
                            Print.out("请求超时");
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Tells the server about a cancelled purchase on a worker thread; the result is only printed,
     * and nothing reaches the UI.
     */
    public static void billingCancelOrder(final Context context, final Order order) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BillingManager billingManager = new BillingManager();
                PayResult pay = billingManager.billingCancelOrder(context, order);
                if (pay != null) {
                    System.out.println(pay.toString());
                }
            }
        });
        thread.start();
    }

    /**
     * mHelper gets the first chance at every result, so the RC_REQUEST result reaches
     * mPurchaseFinishedListener; results it does not handle go to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unlike alert, this delegates to DialogUtils with the localized OK text and lets the caller
     * supply the click listener.
     */
    void showDialog(String message, OnClickListener onClickListener) {
        DialogUtils.showDialog(context, message, context.getString(RHelper.getStringResIDByName(context,
                "p7725_sdk_text_sure")), onClickListener);
    }

    /**
     * The flag is set before the helper is disposed, so later showProgressDialog calls return at
     * once; the final dismiss still closes any open progress dialog.
     */
    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        dismiss();
    }

    /**
     * 检查网络
     */
    private void checkNet() {
        // With no connection only the local error page is loaded; nothing here stops showView from
        // running afterwards.
        if (!CheckNetUtils.isNetworkConnected(context)) {
            webView.loadUrl("file:///android_asset/html/error/error.html");
        }
    }

    /**
     * Builds the signed entry URL on a worker thread and then loads it on the UI thread. The
     * deposit URL with the game and role parameters becomes the URL-encoded redirect_url of a
     * signed request to the head URL.
     */
    private void showWeb() {
        headRelativeLayout.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        progressDialog = new ProgressDialog(activity);
        list = getIntent().getStringArrayListExtra(PARAMS);
        // Without a PARAMS extra, only the header and back button are set up and no page is
        // loaded.
        if (list == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    webUtil = new WebUtil();
                    Properties properties = webUtil.getProperties(context);
                    urls = properties.getProperty(HEAD_URL);
                    // MONEY, CARD and PAYMENT read DEPOSIT_URL, DEPOSIT_ITEM_URL and
                    // DEPOSIT_PAYMENT_URL respectively.
                    switch (mShopType) {
                        case MONEY:
                            deposit_url = properties.getProperty(DEPOSIT_URL);
                            break;
                        case CARD:
                            deposit_url = properties.getProperty(DEPOSIT_ITEM_URL);
                            break;
                        case PAYMENT:
                            deposit_url = properties.getProperty(DEPOSIT_PAYMENT_URL);
                        default:
                            break;
                    }
                    Print.i(DepositsActivity.this, "deposit_url: " + deposit_url);
                    game = getString(RHelper.getStringResIDByName(context, "com_7725_sdkProtocolGame"));
                    token = getString(RHelper.getStringResIDByName(context, "com_7725_sdkProtocolToken"));
                    long timeDifference = WebUtil.getAPISystemTime(context);
                    timestamp = System.currentTimeMillis() / 1000;
                    if(timeDifference != 0){
                        timestamp += timeDifference;
                    }
                    // Indexes follow the order used by pay: 0 server id, 1 role name, 2 role id, 3
                    // info, 4 extra, and an optional 5 remark.
                    String server = list.get(0);
                    String role = list.get(1);
                    userManager = new UserManager(context, null);
                    HashMap<String, Object> user = userManager.getUserParams();
                    String roleid = list.get(2);
                    String info = list.get(3);
                    String extra = list.get(4);
                    HashMap<String, Object> table = new HashMap<String, Object>();
                    table.put("game", game);
                    table.put("server", server);
                    table.put("role", role);
                    table.put("roleid", roleid);
                    table.put("info", info);
                    table.put("extra", extra);
                    // The remark is sent only when a sixth element exists and is not empty; pay
                    // adds one only for a non-empty remark.
                    if (list.size() >= 6 && !TextUtils.isEmpty(list.get(5))) {
                        table.put("remark", list.get(5));
                    }
                    // noidplay=1 is added only when third-party payment is disabled.
                    if (!UserManager.isEnableThirdPartyPayment()) {
                        table.put("noidplay", "1");
                    }
                    table.put("package_name", context.getPackageName());
                    table.put("simoperator", PhoneIdUtils.getSIMOperator(context));
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = appInfo.metaData;
                    if (bundle != null) {
                        Set<String> set = bundle.keySet();
                        // Every manifest meta-data entry whose key contains "com_7725_" is
                        // forwarded as a parameter, with its key unchanged.
                        for (String string : set) {
                            Object value = bundle.get(string);
                            if (string.contains("com_7725_")) {
                                table.put(string, value);
                            }
                        }
                    }
                    deposit_url = webUtil.connectUrl(deposit_url, table);
                    Print.out("deposit_url: " + deposit_url);
                    // The table is reused for the head request: common parameters plus the
                    // username, timestamp and access token from the stored user params.
                    table.clear();
                    table = UserManager.addCommon(context);
                    table.put("username", user.get("username"));
                    table.put("timestamp", user.get("timestamp"));
                    table.put("accesstoken", user.get("accesstoken"));
                    // The whole deposit URL is encoded so that it travels as a single redirect_url
                    // value; it is encoded before the sign is computed over the table.
                    deposit_url = URLEncoder.encode(deposit_url, "UTF-8");
                    table.put("redirect_url", deposit_url);
                    table.put("sign", SignUtils.getSign(context, table));
                    urls = webUtil.connectUrl(urls, table);
                    Print.out("urls: " + urls);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when building the URL threw, in which case urls holds whatever value
                // it had reached.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exposes JsInterface to the page under the name "android" for the
                        // deposit, outTime and closeButton calls.
                        webView.addJavascriptInterface(new JsInterface(), "android");
                        webView.setWebChromeClient(new MyWebChromeClient());
                        webView.setWebViewClient(new DepositWebViewClient());
                        webView.setFocusable(true);
                        webView.setFocusableInTouchMode(true);
                        webView.setVerticalScrollBarEnabled(false);
                        webView.setHorizontalScrollBarEnabled(false);
                        String game = getString(RHelper.getStringResIDByName(context, "com_7725_sdkProtocolGame"));
                        // Only for that one game resource value is the initial scale set to 80
                        // percent.
                        if (game.equals("daojianol")) {
                            webView.setInitialScale(80);
                        }
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setSupportZoom(false);
                        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                        webView.loadUrl(urls);
                    }
                });
            }
        }).start();
    }

    /**
     * Clears history and cache, then reloads the entry URL, so the shop starts over without old
     * pages.
     */
    private void showDepositsUrl() {
        webView.clearHistory();//清除网页访问留下的缓存
        webView.clearCache(true);
        webView.loadUrl(urls);
    }

    /**
     * Methods called by the page's JavaScript; they run on a WebView background thread, which is
     * why the dialog work is posted or run on the UI thread.
     */
    class JsInterface {
        @JavascriptInterface
        public void deposit(String string) {
            // A null or empty string is ignored, so no order is created and billing does not
            // start.
            if (string == null || "".equals(string)) {
                return;
            }
            mOrder = new Order(context);
            Print.out("传入的参数");
            Print.out(string);
            showProgressDialog(RHelper.getStringByName(context, "com_7725_loading"));
            BillingManager billingManager = new BillingManager();
            // saveData fills mOrder from the page's string and returns its fields. The SKU is the
            // text after the first colon of element 17, so "sku:gold_100" gives "gold_100", and a
            // value without a colon gives an empty SKU.
            String[] strs = billingManager.saveData(string, mOrder);
            String[] gstr = strs[17].split(":");
            SKU_GAS = gstr.length > 1 ? gstr[1] : "";
            Print.out("mOrder:" + mOrder.toString());
            // The loading dialog shown above stays up until the setup callback dismisses it.
            initBilling();
        }

        @JavascriptInterface
        public void outTime(String message) {
            // Expects "message:text". For example, "message:Session expired" shows "Session
            // expired", and "message:a:b" shows only "a"; any other prefix is ignored.
            final String[] str = message.split(":");
            if (str[0].equals("message")) {
                // The page calls this on the bridge thread; the dialog is built on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context)
                                .setMessage(str[1])
                                .setPositiveButton(
                                        context.getString(RHelper
                                                .getStringResIDByName(context, "p7725_sdk_text_sure")), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Confirming sends the user back to LoginActivity and
                                        // closes this screen.
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).create().show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void closeButton() {
            // Goes through the overridden finish, so the result and listener calls happen.
            finish();
        }
    }

    /**
     * Adds to BaseWebViewClient by recording the last finished URL for the back button.
     */
    private class DepositWebViewClient extends BaseWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            finishUrl = url;
        }
    }

    /**
     * Replaces JavaScript alerts with a native dialog whose button reacts to the alert text.
     */
    public class MyWebChromeClient extends WebChromeClient {
        AlertDialog alertDialog;

        @Override
        public boolean onJsAlert(WebView view, String url, final String message,
                                 final JsResult result) {
            alertDialog = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(
                            context.getString(RHelper
                                    .getStringResIDByName(context, "p7725_sdk_text_sure")), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            // A message containing the success phrase closes the activity. The
                            // listed failure phrases reload the entry page, and any other text
                            // only closes the dialog.
                            if (message.trim().contains("儲值成功")) {
                                finish();
                            } else if (message.trim().contains("儲值失敗") ||
                                    message.trim().contains("儲值錯誤") ||
                                    message.trim().equalsIgnoreCase("PIN format incorrect .") ||
                                    message.trim().equalsIgnoreCase("請輸入正確的上線密碼")) {
                                showDepositsUrl();
                            }
                        }
                    }).create();
            alertDialog.setCancelable(false);
            alertDialog.show();
            // The JavaScript alert is confirmed at once, so the page script keeps running while
            // the native dialog waits; returning true suppresses the WebView's own alert.
            result.confirm();
            Log.d(getClass().getSimpleName(), "onJsAlert url : " + url);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reacts only to the view with id 1008. If the last finished URL contains "7725" but not
        // "step", back closes the activity; otherwise, and when no page has finished yet, the
        // entry page is reloaded.
        if (id == 1008) { // 返回按钮
            if (finishUrl != null && !finishUrl.contains("step") && finishUrl.contains("7725")) {
                finish();
            } else {
                webView.clearHistory();//清除网页访问留下的缓存
                webView.clearCache(true);
                webView.loadUrl(urls);
            }
        }
    }

    /**
     * 参数是切换储值与道具商店使用
     */
    public static void pay(String remark, int requestCode, Activity activity, String info, String
            extra, int bindingFlag, Boolean isCard) {
        // Does nothing for a logged-out user, and shows a toast and stops when the server id, role
        // id or role name is missing, checking them in that order.
        boolean isLogin = UserDeclare.isLogin(activity);
        if (!isLogin) {
            return;
        }
        String serverid;
        ArrayList<String> list = new ArrayList<String>();
        serverid = UserDeclare.getUser(activity).getServerid();
        if (null == serverid || serverid.equals("")) {
            Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_serverid")));
            return;
        }
        serverid = UserDeclare.getUser(activity).getRoleid();
        if (null == serverid || serverid.equals("")) {
            Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_roleid")));
            return;
        }
        serverid = UserDeclare.getUser(activity).getRolename();
        if (null == serverid || serverid.equals("")) {
            Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_role")));
            return;
        }
        // This order must match the indexes showWeb reads: server id, role name, role id, info,
        // extra, then the remark only when it is not empty.
        list.add(UserDeclare.getUser(activity).getServerid());
        list.add(UserDeclare.getUser(activity).getRolename());
        list.add(UserDeclare.getUser(activity).getRoleid());
        list.add(info);
        list.add(extra);
        if (!TextUtils.isEmpty(remark)) {
            list.add(remark);
        }
        Intent intent = new Intent(activity, DepositsActivity.class);
        intent.putExtra(PARAMS, list);
        intent.putExtra(BINDING_FLAG, bindingFlag);
        // Boolean.TRUE opens the item shop (CARD), Boolean.FALSE the money shop (MONEY), and null
        // the payment shop (PAYMENT).
        if (isCard != null) {
            intent.putExtra(ITEM_SHOP, isCard ? ShopType.CARD.getIndex() : ShopType.MONEY.getIndex());
        } else {
            intent.putExtra(ITEM_SHOP, ShopType.PAYMENT.getIndex());
        }
        // A request code of -1 starts the activity without waiting for a result; any other value
        // uses startActivityForResult.
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void pay(int requestCode, Activity activity, String info, String extra, int bindingFlag, boolean isCard) {
        // The empty remark means no sixth parameter is added.
        pay("", requestCode, activity, info, extra, bindingFlag, isCard);
    }

    public static void pay(Activity activity, String info, String extra, int bindingFlag, boolean isCard) {
        // The request code -1 starts the screen without a result callback.
        pay(-1, activity, info, extra, bindingFlag, isCard);
    }

    public static void pay(Activity activity, String info, String extra, int bindingFlag) {
        // Defaults to the money shop.
        pay(activity, info, extra, bindingFlag, false);
    }

    public static void pay(Activity activity, String info, String extra) {
        // Uses BINDING_DEFAULT, so after binding the user goes on to the deposit page.
        pay(activity, info, extra, 0);
    }

    public static void pay(Activity activity) {
        // Empty info and extra with BINDING_FINISH, so a successful binding closes the screen.
        pay(activity, "", "", 1);
    }

    /**
     * 储值功能
     */
    public static void payMent(String remark, int requestCode, Activity activity, String info, String extra) {
        // A null isCard selects the PAYMENT shop, with BINDING_DEFAULT.
        pay(remark, requestCode, activity, info, extra, 0, null);
    }

    /**
     * 储值功能-Activity弹出
     */
    public static void payMent(Activity activity, String info, String extra) {
        // Passes a null remark, which pay treats like an empty one.
        pay(null, -1, activity, info, extra, 0, null);
    }

    /**
     * Static, so one listener of each kind serves every instance until it is replaced; finish
     * reads both.
     */
    private static onBindListener mOnBindListener;
    private static onPayListener mOnPayListener;

    public interface onBindListener {

        void isBind();

    }

    public interface onPayListener {

        void isPay(boolean isPay);

    }

    public static void setBindListener(onBindListener bindListener) {
        mOnBindListener = bindListener;
    }

    public static void setPayListener(onPayListener payListener) {
        mOnPayListener = payListener;
    }

    /**
     * The result is set to RESULT_OK before finishing. The bind listener is called only after a
     * successful binding, while the pay listener is always called with whether any pay result
     * arrived.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
        if (isBind) {
            if (mOnBindListener != null) {
                mOnBindListener.isBind();
            }
        }
        if (mOnPayListener != null) {
            mOnPayListener.isPay(isPay);
        }
    }

    /**
     * 充值的类型
     */
    enum ShopType {
        /**
         * The index is the value carried in the ITEM_SHOP extra between pay and showView.
         */
        MONEY(1), CARD(2), PAYMENT(3);
        private int index;

        private ShopType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Any index outside 1 to 3, for example 7, maps to MONEY.
         */
        public static ShopType getShopType(int index) {
            switch (index) {
                case 1:
                    return MONEY;
                case 2:
                    return CARD;
                case 3:
                    return PAYMENT;
            }
            return MONEY;
        }

    }

}
