package com.garrivio.android.brandsmodulelist.utils;

import android.content.Context;

public class SystemPropertiesProxy {
	public static String get(Context context, String key) {
		return "";
	}
}
