/*
 * Loads images for list rows off the UI thread. DisplayImage records which URL each ImageView
 * currently wants and shows the stub. A pool of three threads runs getBitmap, which reads the
 * cache file or downloads into it. The bitmap is posted back to the UI thread and shown only if
 * that view still wants the same URL.
 */
package com.fedorvlasov.lazylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the stub image in an ImageView, then the image downloaded into the FileCache.
 */
public class ImageLoader {

    private FileCache fileCache;
    private final int stub_id;
    /**
     * Latest URL requested per view; keys are held weakly, so a view that is discarded does not
     * stay in the map.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ExecutorService executorService = Executors.newFixedThreadPool(3);

    public ImageLoader(Context context, int stub_id) {
        fileCache = new FileCache(context);
        this.stub_id = stub_id;
    }

    public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
        // Overwrites any earlier URL for this view, so a reused row's older request no longer
        // matches when it finishes.
        imageViews.put(imageView, url);
        imageView.setImageResource(stub_id);
        executorService.submit(new Runnable() {
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // If a row asked for url1 and was then reused for url2, the url1 bitmap
                        // arrives, fails this check and is dropped.
                        if (bitmap != null && url.equals(imageViews.get(imageView)))
                            imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        File f = fileCache.getFile(url);
        Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
        // decodeFile gives null both when the cache file is absent and when it is not a decodable
        // image, so either case falls through to a fresh download.
        if (b != null)
            return b;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream is = conn.getInputStream();
            FileOutputStream os = new FileOutputStream(f);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1)
                os.write(buffer, 0, count);
            os.close();
            is.close();
            // Decodes from the file just written, so this result and later cache hits come from
            // the same bytes.
            return BitmapFactory.decodeFile(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // A null result leaves the stub image in place.
            return null;
        }
    }
}
