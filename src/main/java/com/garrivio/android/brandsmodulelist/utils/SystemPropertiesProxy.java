package com.garrivio.android.brandsmodulelist.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads an Android system property through the hidden android.os.SystemProperties class.
 */
public class SystemPropertiesProxy {
	/**
	 * The value of key, or "" when it is not set or cannot be read.
	 */
	public static String get(Context context, String key) {
		String ret = "";
		try {
			Class<?> props = context.getClassLoader().loadClass("android.os.SystemProperties");
			Method get = props.getMethod("get", String.class);
			ret = (String) get.invoke(props, key);
		} catch (Exception e) {
			ret = "";
		}
		return ret;
	}
}
