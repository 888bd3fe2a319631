/*
 * Keeps one ImageLoader in a static field, so every instance's setter and getter share it; the
 * Context argument is not stored.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;

public class UseImageLoader {
    public static ImageLoader imageloader;
    public UseImageLoader(Context context){
    }
    public void set_imageloader (ImageLoader imageloader)
    {
        this.imageloader=imageloader;
    }

    public ImageLoader get_imageloader ()
    {
        return this.imageloader;
    }
}
