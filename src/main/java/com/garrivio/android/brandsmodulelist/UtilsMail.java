package com.garrivio.android.brandsmodulelist;

import android.content.Context;
import android.content.Intent;

public class UtilsMail {
	public static Intent getSendEmailIntent(Context context, String to, String subject, String body, String fileName) {
		return new Intent(Intent.ACTION_SEND);
	}
}
