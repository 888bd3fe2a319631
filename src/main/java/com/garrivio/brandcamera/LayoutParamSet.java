/*
 * Sizes an ImageView against screen height, with both rates on a 1280 scale; for example, rate 640
 * on a 1920-pixel-high screen gives 960 pixels, for width and height alike.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.widget.ImageView;

public class LayoutParamSet {
	public static void setParams(ImageView imageView, float rateWidth,float rateHeight, Context context) {
			GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(context);			
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.getLayoutParams().height = (int) ((rateHeight/1280) * garrivioMethod.getScreenHeight());
			imageView.getLayoutParams().width = (int) ((rateWidth/1280) * garrivioMethod.getScreenHeight());
	}
}
