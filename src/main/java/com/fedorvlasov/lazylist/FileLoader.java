/*
 * Loads the file at a URL into a cache and reports progress and the result through a Handler. If
 * the cached file was written within the allowed age, DONE with that file is posted right away and
 * no thread is started. Otherwise a background thread downloads with HTTP GET into a ".tmp"
 * sibling, posts LOADING after each chunk, then renames the temp file onto the cache entry and
 * posts DONE. Any exception deletes the temp file and posts ERROR. Both constructors start loading
 * at once, so the handler must be ready before construction.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileLoader {
    Context context;
    Handler handler;
    Thread thread_download;
    FileCache fileCache;
    String url;

    static final String TAG = FileLoader.class.getName();

    /**
     * Message codes placed in msg.what; msg.obj is always a FileLoaderResult.
     */
    public static final int DONE = 1;
    public static final int ERROR = 2;
    public static final int LOADING = 3;

    /**
     * Pairs the URL with a payload: the cached File for DONE, a long[] of {total, loaded} for
     * LOADING, or the Exception for ERROR.
     */
    public class FileLoaderResult {
        public String url;
        public Object obj;

        FileLoaderResult(String url, Object obj) {
            this.url = url;
            this.obj = obj;
        }
    }

    public FileLoader(Context context, String url, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.url = url;

        fileCache = new FileCache(context);

        // Default cache age of 300 seconds, five minutes.
        loadFile(300);
    }

    public FileLoader(Context context, String url, Handler handler, int seconds) {
        this.context = context;
        this.handler = handler;
        this.url = url;

        fileCache = new FileCache(context);

        loadFile(seconds);
    }

    public void loadFile(final int cache_age_sec) {
        File f = fileCache.getFile(url);

        java.util.Date now = new java.util.Date();
        // File.lastModified() returns 0 for a missing file, so diff is the whole epoch time and
        // the cache test fails, forcing a download.
        long diff = now.getTime() - f.lastModified();

        //from cache
        if (diff <= cache_age_sec * 1000L && now.getTime() >= f.lastModified()) {

            // Cache hit, posted from the calling thread. With the age of 300 the limit is 300000
            // ms, so a file written 120000 ms ago is used. The second test in the condition
            // rejects a modification time in the future.
            Message msg = new Message();
            msg.what = FileLoader.DONE;
            msg.obj = new FileLoaderResult(url, f);
            handler.sendMessage(msg);
            return;
        }

        //from web
        thread_download = new Thread(new Runnable() {
            public void run() {
                File f = fileCache.getFile(url);

                // Writing to a temp file keeps a partial download from replacing the cached file;
                // the cache entry changes only through the rename after a full read.
                File f_tmp = new File(f.getAbsoluteFile()+".tmp");

                try {
                    URL u = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(false);
                    conn.connect();

                    long file_size;
                    try {
                        // A missing header gives null and a parse exception, so the fallback
                        // getContentLength() is used, which is -1 when the length is unknown.
                        file_size = Long.parseLong(conn.getHeaderField("content-length"));
                    } catch (Exception e) {
                        file_size = conn.getContentLength();
                    }

                    FileOutputStream fout = new FileOutputStream(f_tmp);
                    InputStream in = conn.getInputStream();

                    long file_size_loaded = 0;

                    byte[] buffer = new byte[1024 * 50];
                    int len1 = 0;

                    // The loop ends when read() returns 0 or -1.
                    while ((len1 = in.read(buffer)) > 0) {
                        if (Thread.currentThread().isInterrupted()) {
                            // After cancel() the thread stops at the next chunk, drops the partial
                            // .tmp file and sends neither DONE nor ERROR.
                            fout.close();
                            in.close();
                            f_tmp.delete();
                            return;
                        }

                        fout.write(buffer, 0, len1);

                        file_size_loaded += len1;

                        Message msg = new Message();
                        msg.what = FileLoader.LOADING;
                        // The total in slot 0 can be -1 when the server sent no length.
                        msg.obj = new FileLoaderResult(url, new long[] {file_size, file_size_loaded});
                        handler.sendMessage(msg);
                    }

                    fout.close();
                    in.close();
                    // The finished download replaces the cache entry by renaming.
                    f_tmp.renameTo(f);

                    Message msg = new Message();
                    msg.what = FileLoader.DONE;
                    msg.obj = new FileLoaderResult(url, f);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // The temp file is removed so a later load starts clean.
                    f_tmp.delete();
                    Message msg = new Message();
                    msg.what = FileLoader.ERROR;
                    msg.obj = new FileLoaderResult(url, e);
                    handler.sendMessage(msg);

                    e.printStackTrace();
                }
            }

        });

        thread_download.start();
    }

    /**
     * thread_download is set only on the download path, so after a cache hit cancel() does
     * nothing.
     */
    public void cancel() {
        if (thread_download != null)
            thread_download.interrupt();
    }
}
