package com.garrivio.brandcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapManager {
	public static Bitmap getThumbnail(int resId, int width, Context context) throws FileNotFoundException, IOException {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
