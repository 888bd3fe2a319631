package com.fedorvlasov.lazylist;

import android.content.Context;

import java.io.File;

/**
 * Disk cache under the app's cache folder, one file per URL.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String url) {
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
    }
}
