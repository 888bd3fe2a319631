package com.garrivio.brandcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * State the e-card screens share: the bitmaps being decoded or saved, the background and its
 * screen matrix, the sticker close icon and the last intent handed to the colour editor.
 */
public class CameraApplication {
	public static Bitmap bitmap;
	public static Bitmap SaveBitmap;
	public static Bitmap bg;
	public static Matrix bgMatrix;
	public static Bitmap close;
	public static Bitmap.Config config = Bitmap.Config.ARGB_8888;
	/** Width of the 600x800 image StickerManagement.SaveCanvas writes. */
	public static int widthPixel = 600;
	public static Intent editorIntent;
}
