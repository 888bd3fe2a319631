/*
 * Returns the telephony device ID, or, when that throws or is null or empty, the ro.gsm.imei
 * property through SystemPropertiesProxy; exceptions are swallowed, so the result may be null.
 */
package com.garrivio.android.brandsmodulelist.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	public static String getIMEI(Context context) {
		String deviceID = null;
		try{
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			deviceID = mTelephonyMgr.getDeviceId();
		}catch(Exception ex){}
			if(deviceID == null || deviceID.equals("")){
				try{
					deviceID = SystemPropertiesProxy.get(context, "ro.gsm.imei");
				}catch(Exception ex){}
			}
			return deviceID;
	}
}
