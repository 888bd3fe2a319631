package com.garrivio.android.brandsmodulelist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UtilsMail {
	/**
	 * A mail for the Gmail app (starting it throws when Gmail is not installed) to the address to,
	 * with fileName from the cache folder attached through CachedFileProvider.
	 */
	public static Intent getSendEmailIntent(Context context, String to, String subject, String body, String fileName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.google.android.gm");
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garrivio.android.brands.provider/" + fileName));
		return intent;
	}
}
