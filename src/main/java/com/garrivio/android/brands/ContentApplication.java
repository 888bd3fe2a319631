/*
 * Sets up one image loader at process start, with a loading drawable as placeholder, and passes it
 * to a UseImageLoader wrapper. Callers reach the same loader through get_image_loader.
 */
package com.garrivio.android.brands;

import android.app.Application;
import android.content.Context;

import com.fedorvlasov.lazylist.ImageLoader;
import com.fedorvlasov.lazylist.UseImageLoader;

public class ContentApplication extends Application { 
	
	Context context;
	
	ImageLoader img_loader;
	UseImageLoader use_image_loader;

	public void onCreate(){
			super.onCreate();
			
			context = this;
			img_loader = new ImageLoader(this.getApplicationContext(), R.drawable.loading_thumb);
			
			use_image_loader = new UseImageLoader(context);
			use_image_loader.set_imageloader(img_loader);
	} 
	
	/**
	 * Returns null if called before onCreate has run, since img_loader is only assigned there.
	 */
	public ImageLoader get_image_loader() {
		return img_loader;
	}
	
    public void onLowMemory() { 
        super.onLowMemory(); 
    } 
}
