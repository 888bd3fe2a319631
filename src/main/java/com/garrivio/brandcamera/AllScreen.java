/*
 * Resizes a view's layout params in proportion to the screen width read through GARRIVIO_Method.
 * setMatrix scales by screen width over source width, so the source width fills the screen. The
 * other methods scale both sizes by screen width over 720, as if they were laid out on a
 * 720-pixel-wide reference. Each method changes the view's existing layout params in place, so the
 * view must already have them.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

public class AllScreen {
	public AllScreen() {

	}

	public static void setMatrix(Context con, ImageView v,
			int src_h, int src_w) {

		GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(con);
		float screenWidth = garrivioMethod.getScreenWidth();

		Matrix m = new Matrix();
		// Example: a 1080-pixel screen and a 540x300 source give sx 2.0, so the view becomes 1080
		// wide and 600 high; FIT_XY then stretches the drawable to those bounds.
		float sx = screenWidth / src_w;
		m.setScale(sx, sx);
		v.getLayoutParams().height = (int) (src_h * sx);
		v.getLayoutParams().width = (int) (src_w * sx);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setImageMatrix(m);

	}

public static void setMatrixFollowScreen(Context con, ImageView v,
		int src_h, int src_w) {

	GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(con);
	float screenWidth = garrivioMethod.getScreenWidth();

	// Example: on a 1080-wide screen sx is 1.5, so src_h 101 becomes 151.5 and the int cast keeps
	// 151.
	float sx = screenWidth / 720.0F;
	v.getLayoutParams().height = (int) (src_h * sx);
	v.getLayoutParams().width = (int) (src_w * sx);
	v.setScaleType(ImageView.ScaleType.FIT_XY);

}
public static void setMatrixFollowScreenFalse(Context con, ImageView v,
		int src_h, int src_w) {

	GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(con);
	float screenWidth = garrivioMethod.getScreenWidth();


	float sx = screenWidth / 720.0F;

	v.getLayoutParams().height = (int) (src_h * sx);
	v.getLayoutParams().width = (int) (src_w * sx);
	
	

}
public static void setMatrixFollowScreenFalse(Context con, View v,
		int src_h, int src_w) {

	GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(con);
	float screenWidth = garrivioMethod.getScreenWidth();

	
	float sx = screenWidth  / 720.0F;

		v.getLayoutParams().height = (int) (src_h * sx);
	v.getLayoutParams().width = (int) (src_w * sx);

}

		public static void setMatrixFollowScreen(Context con, View v,
				int src_h, int src_w){
			
			GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(con);
			float screenWidth = garrivioMethod.getScreenWidth();

			float sx = screenWidth  / 720.0F;
			v.getLayoutParams().height = (int) (src_h * sx);
			v.getLayoutParams().width = (int) (src_w * sx);
		
		}
}
