/*
 * Loads app-wide settings into static fields when the process starts: the four layout integers as
 * a Data, the merchant id, and the package versionCode as a decimal string. The fields are null
 * until onCreate runs. If the package lookup fails, versionCode stays null and the error is only
 * printed.
 */
package com.evtatec.project.push;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.evtatec.project.app497.R;

public class PushApplication extends Application {
	public static Data data;
	public static String MERCHANTID;
	public static String versionCode;

	@Override
	public void onCreate() {
		super.onCreate();
		Resources res = getResources();
		data = new Data(res.getInteger(R.integer.left), res.getInteger(R.integer.bar),
				res.getInteger(R.integer.title), res.getInteger(R.integer.trefresh));
		MERCHANTID = res.getString(R.string.merchant_id);
		try {
			versionCode = String.valueOf(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
