/*
 * Turns resource names into integer IDs from the running app's own package using
 * Resources.getIdentifier, which yields 0 for an unknown name. The string and drawable lookups go
 * through getId and retry with a fixed default name, and the color lookup substitutes Color.RED.
 * The remaining lookups return the raw result, so their callers must handle 0 themselves.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.graphics.Color;

public class RHelper {
	public static int getLayoutResIDByName(Context context,String layoutResName){
		return context.getResources().getIdentifier(layoutResName,
				"layout", context.getPackageName());
	}
	
	public static int getIdResIDByName(Context context,String idResName){
		return context.getResources().getIdentifier(idResName,
				"id", context.getPackageName());
	}
	
	/**
	 * Returns 0 only when both the requested name and p7725_sdk_error_default are absent; getId
	 * logs each miss.
	 */
	public static int getStringResIDByName(Context context,String stringResName){
		int id_name = getId(context, stringResName, "string");
		if (id_name == 0) {
			id_name = getId(context, "p7725_sdk_error_default", "string");
		}
		return id_name;
	}
	
	public static String getStringByName(Context context,String stringResName){
		int id_name = getId(context, stringResName, "string");
		if (id_name == 0) {
			id_name = getId(context, "p7725_sdk_error_default", "string");
		}
		// If the fallback is missing too, id_name is 0 and getString throws
		// Resources.NotFoundException.
		return context.getString(id_name);
	}
	
	public static int getStyleResIDByName(Context context,String styleResName){
		return context.getResources().getIdentifier(styleResName,
				"style", context.getPackageName());
	}
	
	public static int getDrawableResIDByName(Context context,String drawableResName){
		int id_name = getId(context, drawableResName, "drawable");
		if (id_name == 0) {
			id_name = getId(context, "p7725_sdk_botton_loginlogo", "drawable");
		}
		return id_name;
	}
	
	public static int getRawResIDByName(Context context,String rawResName){
		return context.getResources().getIdentifier(rawResName,
				"raw", context.getPackageName());
	}
	
	public static int getAnimResIDByName(Context context,String animResName){
		return context.getResources().getIdentifier(animResName,
				"anim", context.getPackageName());
	}
	
	public static int getArrayResIDByName(Context context,String arrayResName){
		return context.getResources().getIdentifier(arrayResName,
				"array", context.getPackageName());
	}
	
	/**
	 * Looks up type attr, so the result is an attribute ID, not a styleable array.
	 */
	public static int getStyleableResIDByName(Context context,String styleableResName){
		return context.getResources().getIdentifier(styleableResName,
				"attr", context.getPackageName());
	}
	
	public static int getColorResIDByName(Context context,String colorResName){

		int id_name = getId(context, colorResName, "color");
		if (id_name == 0) {
			// On a miss this returns the Color.RED ARGB value itself rather than a resource ID.
			id_name = Color.RED;
		}
		return id_name;
	}
	
	public static int getDimenResIDByName(Context context,String dimenResName){
		return context.getResources().getIdentifier(dimenResName,
				"dimen", context.getPackageName());
	}
	
	/**
	 * Used by the lookups that have a fallback; prints the type and name to standard output
	 * whenever getIdentifier returns 0.
	 */
	private static int getId(Context context,String name,String type){
		int id = context.getResources().getIdentifier(name,
				type, context.getPackageName());
		if (id == 0) {
			System.out.println("资源缺失type:"+type+" name: "+name);
		}
		return id;
	}
	
	
}
