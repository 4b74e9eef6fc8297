/*
 * Wraps android.util.Log info, error and debug calls so output happens only while the static
 * isShow flag is true.
 */
package com.sellania.tc;

import android.util.Log;

public class MyLog {
	public static boolean isShow = false;
	public static void i(String title,String msg){
		if(isShow){
			Log.i(title,msg);
		}
	}
	public static void e(String title,String msg){
		if(isShow){
			Log.e(title,msg);
		}
	}
	public static void d(String title,String msg){
		if(isShow){
			Log.d(title,msg);
		}
	}
}
