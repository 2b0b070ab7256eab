/*
 * Sends heartbeat reports for the logged-in user. A "login" note goes out when the heartbeat
 * starts, "alive" notes follow from a daemon timer whose period comes from the "cof" preferences,
 * and a "logout" note is sent when it stops. Each report is built and sent on its own new thread.
 * For reports other than "login", that thread also resubmits stored lost orders and re-uploads
 * stored network errors, then deletes those errors. One shared instance keeps the first caller's
 * context and the current timer, and getClockTime separately parses a saved "hour:minute" reminder
 * from the same preferences file.
 */
package com.solvemex.gamesdk.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.solvemex.gamesdk.DepositsActivity;
import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.db.DBManager_NetworkError;
import com.solvemex.gamesdk.entity.NetworkError;
import com.solvemex.gamesdk.entity.Note;
import com.solvemex.gamesdk.entity.Notices;
import com.solvemex.gamesdk.entity.Order;
import com.solvemex.gamesdk.entity.OrderLose;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.util.Print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @功能: 心跳管理类
 * @method 发送心跳，当传过来的state为logout表示退出游戏，该类中的停止心跳也会以logout作参数发送消息
 */
public  class HeartManager {
	private Context context;
	private Timer timer ;
	
	/**
	 * Lazily created shared instance; it holds the context given on first creation for its whole
	 * life.
	 */
	private static HeartManager heartManager;
	
	private HeartManager(Context context){
		this.context = context;
	}
	
	/**
	 * The context argument is used only on the first call, when the instance is built; later calls
	 * get the existing instance unchanged.
	 */
	public static HeartManager getHeartManager(Context context){
		if(heartManager==null){
			heartManager = new HeartManager(context);
		}
		return heartManager;
	}
	
	/**
	 * 开始心跳计时，包含2条心跳信息：
	 * login:  在点击登陆游戏时的心跳
	 * alive： 在计时器时间单位内的程序运行时的疑似心跳
	 */
	public void startHeartbeat() {		
		// The login note is sent before the timer exists; sendMessage returns without sending when
		// no user is logged in.
		sendMessage("login", context);
		
		// Passing true runs the timer thread as a daemon. Each call replaces the field with a new
		// Timer, so stopHeartbeat cancels only the latest one.
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				Print.out("执行了一次计时任务");		
				sendMessage("alive", context);
			}
		};
		SharedPreferences preferences = context.getSharedPreferences("cof",Context.MODE_PRIVATE);
		// The stored value is in seconds as a string: the default "300" sends the first alive note
		// after 300000 ms and repeats every 300000 ms.
		long period = Long.valueOf(preferences.getString("heartbeat_frequency", "300"));
		Print.out("period: "+period);
		// A period of zero or less schedules nothing, so only the login note is sent.
		if(period > 0)
			timer.schedule(task, period*1000, period*1000);//千万注意：这里单位是毫秒！
	}
	
	
	/**
	 * 停止心跳计时
	 */
	public void stopHeartbeat(Context context) {
		//发送退出登录信息
		sendMessage("logout", context);
		//停止计时
		if(timer!=null){
			// The logout note is requested first, while the user still counts as logged in. A
			// cancelled Timer cannot be reused, so the next startHeartbeat must create a new one.
			Print.out("心跳计时结束");
			timer.cancel();
		}
	}

	/**
	 * 发送心跳信息(在开始心跳和关闭心跳时分别发送不同的信息进行标记)
	 * login 表示第一次登陆程序。无疑确定了用户某个时间段进入了游戏
	 * alive 表示疑似心跳。不一定能确切说用户退出了游戏了
	 * logout 表示用户点击了退出游戏按钮，退出了登录
	 */
	@SuppressLint("SimpleDateFormat")
	public void sendMessage(final String state, final Context context) {
		
		//如果用户没有登录，发心跳岂不是无意义？return;
		if(!UserDeclare.isLogin(context))
			return;
		// Each call starts its own thread so the caller is never blocked on network or database
		// work; nothing here orders notes from separate calls.
		new Thread(new Runnable() {
			public void run() {
				// 1.生成心跳信息Note
				final String serverid = UserDeclare.getUser(context).getServerid();
				final String rolename = UserDeclare.getUser(context).getRolename();
				final String roleid = UserDeclare.getUser(context).getRoleid();	
				Print.out("心跳取得的服务器和角色："+serverid+" "+roleid+" "+rolename);
				// Login notes are sent even when server or role values are empty; alive and logout
				// notes need all three to be non-empty.
				if (state.equals("login")) {
					Note note = new Note();					
					note.setAccesstoken(UserDeclare.getUser(context).getAccesstoken());
					note.setPhonebrand(android.os.Build.MODEL);
					note.setResolution(getPixels());
					note.setRole(rolename);
					note.setRoleid(roleid);
					note.setServer(serverid);
					note.setState(state);
					//username
					UserManager userManager = new UserManager(context, null);
					String username = UserManager.getCurrentName(context);
					// When no saved User matches the current name, the current name itself is used
					// as the username.
					User user = userManager.getUser(context, username);
					if(user != null){
						note.setUsername(user.getUsername());
						Print.out("user.getUsername(): "+user.getUsername());
					}else{
						note.setUsername(username);
					}					
					note.setVersion(android.os.Build.VERSION.RELEASE);
					Print.out("发送心跳" + state + " note：\n" + note.toString());

					userManager.heartbeatReporting(note);
				}else{
					//serverid、rolename、roleid 任一为空则不发送
					if((serverid == null || serverid.equals("")) 
							|| (rolename == null || rolename.equals("")) 
							|| (roleid == null || roleid.equals(""))){
						// Returning here also skips the lost-order and network-error resends
						// below.
						return;
					}
					Note note = new Note();					
					note.setAccesstoken(UserDeclare.getUser(context).getAccesstoken());
					note.setPhonebrand(android.os.Build.MODEL);
					note.setResolution(getPixels());
					note.setRole(rolename);
					note.setRoleid(roleid);
					note.setServer(serverid);
					note.setState(state);//alive 或者 logout
					//username
					UserManager userManager = new UserManager(context, null);
					String username = UserManager.getCurrentName(context);
					User user = userManager.getUser(context, username);
					if(user != null){
						note.setUsername(user.getUsername());
						Print.out("user.getUsername(): "+user.getUsername());
					}else{
						note.setUsername(username);
					}					
					note.setVersion(android.os.Build.VERSION.RELEASE);
					Print.out("发送心跳" + state + " note：\n" + note.toString());

					userManager.heartbeatReporting(note);
					
					/**
					 * 随心跳一起重新上传丢失的订单
					 */
					DBManager3 dbManager3 = new DBManager3(context);
					// The lost orders are read and the database closed before any resubmission.
					// Each stored order string is parsed back into an Order and submitted together
					// with its stored id.
					ArrayList<OrderLose> aList = dbManager3.queryOrders();
					dbManager3.closeDB();
					if(aList!=null&&aList.size()>0){
						//提交订单
						for (int i = 0; i < aList.size(); i++) {
							OrderLose order = aList.get(i);
							Order o = OrderLose.parseOrder(order.order, context);
							DepositsActivity.submitOrder(context,o,order.id,null);
						}			
					}

					/**
					 * 重新发送错误报警的函数
					 */
					//先获取所有错误信息，重新上传后清空
					DBManager_NetworkError dbManager_NetworkError=null;
					try {
						dbManager_NetworkError = new DBManager_NetworkError(context);
						ArrayList<NetworkError> customerrors = dbManager_NetworkError.queryOrders();
						if(customerrors!=null&&customerrors.size()>0){					
							for (int i = 0; i < customerrors.size(); i++) {
								NetworkError netWorkerror = customerrors.get(i);	
								new UserManager(context, null).networkerror(netWorkerror);								
							}
						}
						// deleteAll runs after the loop whatever the individual uploads returned.
						// An exception before this point leaves the stored errors in place for the
						// next heartbeat.
						dbManager_NetworkError.deleteAll();
						dbManager_NetworkError.closeDB();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// Closes the database on the exception path as well.
						if(dbManager_NetworkError!=null)
							dbManager_NetworkError.closeDB();
					}	
					
				}
								
			}
		}).start();

	}
	
	
	/**
	 * Builds "width*height" from the display metrics, for example 1080 and 1920 give "1080*1920";
	 * returns null if there are no metrics.
	 */
	private String getPixels(){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if(dm != null)
			return new StringBuffer().append(dm.widthPixels).append("*").append(dm.heightPixels).toString();
		return null;
	}
	
	
	/**
	 * 解析文件中存储的时间和提示
	 * @返回值 notices
	 */
	public static HashMap<String, Object> getClockTime(Context context) throws Exception{
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("cof",
				Context.MODE_PRIVATE);
		String clockdata = sharedPreferences.getString("clockData", "");

		// An empty or whitespace-only entry returns null, which OtopGameReceiver treats as no
		// reminder set.
		if(clockdata.trim().equals("")){
			return null;
		}
		
		JSONObject datajson = new JSONObject(clockdata);
		
		//拿到了时间的一系列数据
		Notices notices = new Notices();
		notices.time = datajson.optString("time");
		
		// Expects "hour:minute": "21:30" gives hour 21 and minute 30. A value with no colon or
		// with non-numeric parts throws, and the exception propagates through the declared throws
		// clause.
		String[] time = notices.time.split(":");	
		notices.hour = Integer.valueOf(time[0]);
		notices.minute = Integer.valueOf(time[1]);
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// The map key "notices" is the key OtopGameReceiver reads back.
		hashMap.put("notices", notices);
		
		return hashMap;
	}

}
