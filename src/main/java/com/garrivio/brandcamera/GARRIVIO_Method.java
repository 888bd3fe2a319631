/*
 * Reads screen size and density from the context's display metrics. It maps coordinates given on a
 * 720x1280 reference layout to screen pixels.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.util.DisplayMetrics;

public class GARRIVIO_Method {

	private Context context;

	public GARRIVIO_Method(Context context) {
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public int getScreenWidth() {
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		return display.widthPixels;
	}

	@SuppressWarnings("deprecation")
	public int getScreenHeight() {
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		return display.heightPixels;
	}

	public float getTitleBarHeight() {
		// Converts 25 density-independent pixels and rounds up; for example, density 1.5 gives
		// 37.5, returned as 38.
		return (float) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
	}

	public float x_convert(float x) {
		// Example: x 360 on a 1080-wide screen gives 540.
		return (x / 720.0F) * getScreenWidth();
	}
	
	public float y_convert(float y) {
		return (y / 1280.0F) * getScreenHeight();
	}

}
