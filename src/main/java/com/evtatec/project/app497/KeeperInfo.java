/*
 * Persists a single first-launch flag in a private preferences file. readIsFirst returns true
 * until keepIsFirst has stored a value. commit writes synchronously before returning.
 */
package com.evtatec.project.app497;

import android.content.Context;
import android.content.SharedPreferences;

public class KeeperInfo {
	private static final String USERLOGININFO = "user_login_info";
	private static final String ISFIRST = "is_first";

	public static void keepIsFirst(Context context, Boolean isFirst) {
		SharedPreferences pref = context.getSharedPreferences(USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ISFIRST, isFirst);
		editor.commit();
	}

	public static boolean readIsFirst(Context context) {
		SharedPreferences pref = context.getSharedPreferences(USERLOGININFO,
				Context.MODE_APPEND);
		return pref.getBoolean(ISFIRST, true);
	}
}
