/*
 * Groups stream readers, asset-based Properties loading, device info lookups, query-string
 * building and reading a saved time lag from the cof preferences. The two stream readers share the
 * same chunked copy but handle failure differently: read catches errors and returns null, while
 * readToByte lets them propagate.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class WebUtil {
	public static String read(InputStream inputStream) throws Exception {
		if(inputStream!=null){
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			inputStream.close();
			bos.close();
			// toString decodes with the platform default charset.
			return bos.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return null;
	}

	public static byte[] readToByte(InputStream inputStream) throws Exception {
		if(inputStream!=null){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		while ((len = inputStream.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		inputStream.close();
		bos.close();
		return bos.toByteArray();
		}
		return null;
	}

	/**
	 * 获取配置文件的属性
	 * 
	 * @return
	 * @throws Exception
	 */
	public Properties getProperties(Context context) throws Exception {

		Properties properties = new Properties();
		try {
			AssetManager assetManager = context.getAssets();
			InputStream inputStream = assetManager.open("p7725sdk_conf.properties");
			properties.load(inputStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * Reused by getPropertiesbyAssets across calls on the same instance, so each loaded file is
	 * merged into it and a later file overrides equal keys.
	 */
	Properties prop = new Properties();

	/**
	 * 从assert中获取文件
	 */
	public Properties getPropertiesbyAssets(Context context, String fileName)
			throws Exception {
			if (prop == null) {
				prop = new Properties();
			}
			AssetManager assetManager = context.getResources().getAssets();
			InputStream inputStream = assetManager.open(fileName);
			prop.load(inputStream);
			inputStream.close();
		return prop;
	}

	/**
	 * 获取网卡地址
	 * 
	 * @return
	 */
	public static String getMacByWifi(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return null;
		}
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		return mac;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getPhoneType() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取系统版本
	 * 
	 * @return
	 */
	public static String getSystemNum() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	public String connectUrl(String interfaceAdds,HashMap<String, Object> params){
		if(params==null)
			return interfaceAdds;
		// Each entry is appended as &key=value in HashMap order without URL encoding, and nothing
		// adds a question mark. For example, path?x=1 with {k=v} gives path?x=1&k=v, and a null
		// value is written as null.
		Iterator<Map.Entry<String, Object>> it= params.entrySet().iterator();
		StringBuffer sb= new  StringBuffer(interfaceAdds);
		while(it.hasNext()){
			Map.Entry<String, Object> entry=it.next();
			sb.append("&");
			sb.append(entry.getKey()+"=");
			sb.append(entry.getValue());
		}
		return sb.toString();
	}
	/**
	 * @description : 获取本地保存的时差 Long类型，0:无时差，非0：时差
	 * @return
	 */
	public static long getAPISystemTime(Context context) {
		    SharedPreferences preferences = context.getSharedPreferences(
					"cof", Context.MODE_PRIVATE);
			// Returns 0 when no lag has been stored yet.
			long lag = preferences.getLong("lag", 0);
			Print.out("获取时差：" + lag);
			return lag;
	}

}
