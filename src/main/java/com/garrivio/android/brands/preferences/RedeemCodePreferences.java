/*
 * Stores one redeem code string in the private "redeemcode" preferences file; the constructor
 * opens the file and one shared editor, setRedeemCode writes through that editor and commits at
 * once, and getRedeemCode reads the value back, giving null when none is stored.
 */
package com.garrivio.android.brands.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class RedeemCodePreferences {

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	public RedeemCodePreferences(Context context) {
		sharedPreferences = context.getSharedPreferences("redeemcode", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	public void setRedeemCode(String code) {
		editor.putString("redeem_code", code);
		editor.commit();
	}

	public String getRedeemCode() {
		return sharedPreferences.getString("redeem_code", null);
	}
}
