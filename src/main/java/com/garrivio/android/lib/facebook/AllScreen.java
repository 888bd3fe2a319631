/*
 * Resizes views by writing their LayoutParams width and height from a scale factor built on
 * GARRIVIO_Method's screen width. setMatrix scales so the source width fills the screen. The other
 * methods scale against a fixed 720-pixel design width. Only setMatrix and the ImageView
 * setMatrixFollowScreen also set FIT_XY.
 */
package com.garrivio.android.lib.facebook;

import android.content.Context;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class AllScreen {

	/**
	 * 
	 * @param context
	 * @param v
	 * @param src_h 高
	 * @param src_w 寬
	 */

	public static void setMatrix(Context context,ImageView v,int src_h,int src_w){
		
		
		GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(context);
		
		
		
			float screen_width = garrivioMethod.getScreenWidth();
			Matrix m = new Matrix();
			
			// E.g. a 1080-pixel screen with src_w 720 and src_h 360 gives scale 1.5, so the view
			// becomes 1080 by 540.
			float screenscale = screen_width/	src_w;
			Log.e("screenscale", ""+screenscale);
			m.setScale( screenscale, screenscale);
			// The view must already have LayoutParams, otherwise this throws NullPointerException.
			v.getLayoutParams().height = (int) (src_h*screenscale);
			v.getLayoutParams().width = (int) (src_w*screenscale);
			
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			
		
			v.setImageMatrix(m);
		
	}
	
	public static void setMatrixFollowScreen(Context context,ImageView v,int src_h,int src_w){
		
		
		GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(context);
		
		
			float screen_width = garrivioMethod.getScreenWidth();
			// Treats 720 pixels as the design width: on a 1080-pixel screen a 200 by 100 source
			// becomes 300 by 150.
			float screenscale = screen_width/720;
			v.getLayoutParams().height = (int) (src_h*screenscale);
			v.getLayoutParams().width = (int) (src_w*screenscale);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	
	/**
	 * Same sizing as setMatrixFollowScreen but leaves the scale type unchanged.
	 */
	public static void setMatrixFollowScreenFalse(Context context,ImageView v,int src_h,int src_w){
	
	
	GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(context);
	
	
		float screen_width = garrivioMethod.getScreenWidth();
		float screenscale = screen_width/720;
		v.getLayoutParams().height = (int) (src_h*screenscale);
		v.getLayoutParams().width = (int) (src_w*screenscale);
	}
	
	
	public static void setMatrixFollowScreenFalse(Context context,View v,int src_h,int src_w){
		
		
		GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(context);
		
		
			float screen_width = garrivioMethod.getScreenWidth();
			float screenscale = screen_width/720;
			v.getLayoutParams().height = (int) (src_h*screenscale);
			v.getLayoutParams().width = (int) (src_w*screenscale);
	}
	
	
	public static void setMatrixFollowScreen(Context context,View v,int src_h,int src_w){
		
		
		GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(context);
		
		
			float screen_width = garrivioMethod.getScreenWidth();
			float screenscale = screen_width/720;
			v.getLayoutParams().height = (int) (src_h*screenscale);
			v.getLayoutParams().width = (int) (src_w*screenscale);
	}
}
