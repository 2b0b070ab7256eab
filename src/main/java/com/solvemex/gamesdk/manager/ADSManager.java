/*
 * Reports an ad-tracking proof to the server. A null or empty proof is ignored; otherwise the URL
 * comes from the "ads_url" property, the common parameters plus "proof" are posted, and a
 * non-empty reply is only printed. Nothing is returned and any exception is caught and logged.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;

import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.PropertiesUtils;
import com.solvemex.gamesdk.util.StreamUtils;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 广告追踪
 */
public class ADSManager {
	/**
	 * 
	 * 广告平台追踪统计接口
	 */
	public void submit(Context context , String proof) {
		if( proof != null && ! proof.equals("") ){
			PropertiesUtils mProperties = new PropertiesUtils();
			String url = mProperties.getProperties(context, "ads_url");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.putAll(UserManager.addCommon(context));
			params.put("proof", proof);
			try {
				InputStream is = HttpUtils.postByHttp(context, "adTracking", url, params);
				String info = StreamUtils.read(is);
				if(info != null && !info.equals("")) {
					Print.out(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
