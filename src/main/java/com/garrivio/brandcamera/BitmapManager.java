package com.garrivio.brandcamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapManager {
	/**
	 * Decodes a drawable shrunk by the largest power of two that keeps it at least width pixels
	 * wide, so a large picture meant for a small screen takes less memory.
	 */
	public static Bitmap getThumbnail(int resId, int width, Context context) throws FileNotFoundException, IOException {
		Resources res = context.getResources();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, bounds);
		if (bounds.outWidth == -1)
			throw new FileNotFoundException("no image in drawable " + resId);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (bounds.outWidth / (options.inSampleSize * 2) >= width)
			options.inSampleSize *= 2;
		options.inPreferredConfig = CameraApplication.config;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
