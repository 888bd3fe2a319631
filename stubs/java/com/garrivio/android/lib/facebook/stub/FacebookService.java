/* STAND-IN for the Facebook sign-in and posting service (see the class comment below). */
package com.garrivio.android.lib.facebook.stub;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * STAND-IN for the Facebook sign-in and posting service (the Facebook SDK and its Graph API),
 * which cannot be had here. It signs in one local test account (TEST_ACCOUNT) and keeps what is
 * posted where a run can read it back: in the app's files folder, facebook/posts/post_<n>.txt
 * (the message) and post_<n>.png (the image, when there is one). Results arrive on the main
 * thread, as the real service's callbacks do.
 */
public class FacebookService {

	public static final String TEST_ACCOUNT = "Brands Tester";

	public interface Callback {
		/** error is null when the call succeeded. */
		void onDone(String error);
	}

	public static File postsDir(Context context) {
		return new File(context.getFilesDir(), "facebook/posts");
	}

	/** The signed-in account's name, or null when nobody is signed in. */
	public static String getUserName(Context context) {
		return context.getSharedPreferences("facebook_standin", Context.MODE_PRIVATE).getString("name", null);
	}

	public static void signIn(Context context, Callback callback) {
		context.getSharedPreferences("facebook_standin", Context.MODE_PRIVATE).edit().putString("name", TEST_ACCOUNT).commit();
		deliver(callback, null);
	}

	public static void signOut(Context context) {
		context.getSharedPreferences("facebook_standin", Context.MODE_PRIVATE).edit().remove("name").commit();
	}

	/** Posts message and image (null for none) as the signed-in account. */
	public static void post(Context context, String message, Bitmap image, Callback callback) {
		if (getUserName(context) == null) {
			deliver(callback, "Not signed in.");
			return;
		}
		File dir = postsDir(context);
		dir.mkdirs();
		int n = 1;
		while (new File(dir, "post_" + n + ".txt").exists())
			n++;
		try {
			if (image != null) {
				FileOutputStream img = new FileOutputStream(new File(dir, "post_" + n + ".png"));
				image.compress(Bitmap.CompressFormat.PNG, 100, img);
				img.close();
			}
			FileOutputStream txt = new FileOutputStream(new File(dir, "post_" + n + ".txt"));
			txt.write(message.getBytes("UTF-8"));
			txt.close();
			deliver(callback, null);
		} catch (IOException e) {
			deliver(callback, e.getMessage());
		}
	}

	private static void deliver(final Callback callback, final String error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onDone(error);
			}
		});
	}
}
