/*
 * Builds a request signature. Each params entry becomes key=value, the strings are sorted
 * lexicographically and concatenated without separators, then the string resource
 * com_7725_sdkProtocolToken is appended, and the MD5 hex digest of that text is returned; null
 * params yields null.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/** 
* 产生签名
*/
public class SignUtils {
	
	/**
	 * @param context
	 * @param params
	 * 
	 * 产生签名
	 */
	public static String getSign(Context context,HashMap<String, Object> params){
		if(params!=null){
			
			String sign = null;
			
			String [] result = new String [params.size()] ;
			int j = 0;
			Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator() ;
			while(it.hasNext()){
				Map.Entry<String, Object> entry = it.next();
				if(entry==null)
					continue;
				String key = entry.getKey();
				Object value = entry.getValue();
				if(key==null)
					continue;
				StringBuffer sb= new StringBuffer();
				sb.append(key);
				sb.append("=");
				if(value!=null)
					sb.append(value.toString());
				result[j] = sb.toString();
				j++;
			}
			 // Sorting makes the signature independent of HashMap order: for {b=2, a=1} the text
			 // is a=1b=2 followed by the token. A null value contributes just key=.
			 Arrays.sort(result);
			StringBuffer sb= new StringBuffer();
			 for(int i = 0;i<result.length;i++){
				 sb.append(result[i]);
			 }
			 
			 String protocolToken =context.getString(RHelper.getStringResIDByName(context, "com_7725_sdkProtocolToken"))	;
			 sign= sb.toString() +protocolToken;
			
			   String md5Sign = DigestUtils.md5Hex(sign);
			   return md5Sign;
		}
		return 	null;
		
	}
}
