package com.garrivio.brandcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class CameraApplication {
	public static Bitmap bitmap;
	public static Bitmap SaveBitmap;
	public static Bitmap bg;
	public static Matrix bgMatrix;
	public static Bitmap close;
	public static Bitmap.Config config = Bitmap.Config.ARGB_8888;
	public static int widthPixel;
	public static Intent i;
}
