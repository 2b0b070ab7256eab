/*
 * Shows a short or long toast for either a string resource ID passed as an Integer or a String
 * shown as is; any other type, including null, shows nothing.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.widget.Toast;

public class Toasts{
	
	
	public static void makeText(Context context,Object msg){
		String message="";
		if(msg instanceof Integer){
			// An Integer that is not a valid string resource makes getString throw
			// Resources.NotFoundException.
			message = context.getResources().getString((Integer)msg);
			Toast toast = Toast.makeText(context,message, Toast.LENGTH_SHORT);
			toast.show();
		}else if(msg instanceof String){
			Toast toast = Toast.makeText(context, (String)msg,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	
	public static void makeTextLong(Context context,Object msg){
		String message="";
		if(msg instanceof Integer){
			message = context.getResources().getString((Integer)msg);
			Toast toast = Toast.makeText(context,message, Toast.LENGTH_LONG);
			toast.show();
		}else if(msg instanceof String){
			Toast toast = Toast.makeText(context, (String)msg,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	
}
