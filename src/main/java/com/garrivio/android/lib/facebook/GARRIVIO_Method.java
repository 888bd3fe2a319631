/*
 * Wraps a Context to read display metrics fresh on each call and to map coordinates from a 720 by
 * 1280 design onto the real screen.
 */
package com.garrivio.android.lib.facebook;

import android.content.Context;
import android.util.DisplayMetrics;

public class GARRIVIO_Method {
	private Context context;
	
	public GARRIVIO_Method(Context context){
		this.context=context;
	}

	
	public int getScreenWidth(){
		 DisplayMetrics display = context.getResources().getDisplayMetrics(); 
		 return display.widthPixels;
	}
	
	public int getScreenHeight(){
		 DisplayMetrics display = context.getResources().getDisplayMetrics(); 
		 return display.heightPixels;
	}
	public float getTitleBarHeight(){
		 DisplayMetrics display = context.getResources().getDisplayMetrics(); 
			// Converts 25 dp to pixels and rounds up, e.g. density 3.0 gives 75.
			return (int)Math.ceil(25 * display.density);
	}
	
	public float x_convert(float x){
		return (x/720)*getScreenWidth();
		
		
	}
	public float y_convert(float y){
		return (y/1280)*getScreenHeight();
	}
	
}
