/*
 * Static entry point of the game SDK. It initializes the Facebook SDK and SDKThirdParty, forwards
 * activity lifecycle and purchase events to the SDKThirdParty singleton, and sends AppsFlyer
 * events. initThirdPartyPlugins must run first, because it stores the application context that
 * trackEvent and createRole depend on; until then both return without sending anything. Binding
 * views go through a new DialogManager on each call.
 */
package com.solvemex.gamesdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.solvemex.gamesdk.manager.DialogManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.thirdPartySDK.SDKThirdParty;
import com.solvemex.permission.PermissionsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P7725SDK {
    /**
     * Holds the application context set by initThirdPartyPlugins; it stays null until that call.
     */
    public static Context _context;



    public static void initThirdPartyPlugins(Application application){
		_context = application;
        FacebookSdk.sdkInitialize(application);
		SDKThirdParty.init(application);
		AppEventsLogger.activateApp(application);

        // The process name comes from the entry in the running-process list whose pid matches this
        // process. Only a name equal to the package name marks the main process.
        boolean isMainProcess = false;
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        String processName = "";
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo info : processes){
            if(info.pid == android.os.Process.myPid()){
                processName = info.processName;
            }
        }
        if(application.getPackageName().equals(processName)){
            isMainProcess = true;
        }
        // Only the main process asks for permissions
        if(isMainProcess){
            PermissionsActivity.start(application);
        }


	}

    /**
     * A new DialogManager is created on every call.
     */
    public static void showBindingView(Context context,String userID){
		DialogManager manager = new DialogManager();
		manager.show(context, userID);
    }

    //例如,充值成功,回调支付信息订单号,金钱(欧元,美元).
    public static void onPurchase(Context context,String currency,String amount){
        // Passes the currency and amount strings unchanged to the third-party singleton.
        SDKThirdParty.getSingleton().onPurchase(context,currency,amount);
    }
    /**
     * Each lifecycle hook here forwards its context to the same-named method on the SDKThirdParty
     * singleton.
     */
    public static void onCreate(Context context){
    	SDKThirdParty.getSingleton().onCreate(context);
	}
    public static void onStart(Context context){
    	SDKThirdParty.getSingleton().onStart(context);
    }
    public static void onStop(Context context){
    	SDKThirdParty.getSingleton().onStop(context);
    }
	public static void onBackPressed(Context context){
		SDKThirdParty.getSingleton().onBackPressed(context);
	}

    public static void onPause(Context context){
        SDKThirdParty.getSingleton().onPause(context);
    }
    public static void onResume(Context context){
        SDKThirdParty.getSingleton().onResume(context);
    }

    public static void onDestroy(Context context){
        SDKThirdParty.getSingleton().onDestroy(context);
    }

    public static void trackEvent(String eventName, Map<String,Object> values){
        // With no stored context or a null value map, the event is dropped silently.
        if(_context == null || values == null)
            return;
        AppsFlyerLib.getInstance().trackEvent(_context, eventName, values);
    }


    // 創建角色
    public static void createRole(String strSlotID) {
        if(_context == null)
            return;
        Map<String,Object> map=new HashMap<>();
        // The event records its content type and the current user's name, as read from UserManager
        // with the stored context.
        map .put("af_content_type","createRole");
        map .put("af_content_id", UserManager.getCurrentName(_context));
        AppsFlyerLib.getInstance().trackEvent(_context, "createRole", map);
    }

}
