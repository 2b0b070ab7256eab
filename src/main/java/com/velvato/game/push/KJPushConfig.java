/*
 * Shared settings for the pull-notification loop: the alarm tick and the minimum pull interval,
 * both in milliseconds, plus the SharedPreferences keys used by the service and the receiver.
 */
package com.velvato.game.push;

public class KJPushConfig {
	//间隔循环时间
	public static  int TICK_TIME=20*1000;
	//请求数据间隔
	 public static  int PULL_INTERVAL=10*60*1000;
	
	//用于推送的数据存储sp键名
	public static final String ANDROID_DEVICE_ID = "android_device_id";
	public static final String PULL_DATA_URL = "pull_data_url";
	public static final String LAST_PULL_TIME = "last_pull_time";
	public static final String LAST_NOTIFY_TIME = "last_notify_time";
}
