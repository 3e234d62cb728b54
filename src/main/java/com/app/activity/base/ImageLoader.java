/*
 * Loads images from URLs for ImageViews on a shared pool of two threads and posts each result back
 * to the main thread. A view that is given a new URL, or null, before an older load ends drops
 * that older result, because only the URL last asked for counts.
 */
package com.app.activity.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.app.util.DebugConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the default image at once and the fetched bitmap when it arrives, if the view still
 * wants that URL. The URL each view wants is kept here: the view's tag belongs to its owner.
 */
public class ImageLoader {

    /**
     * Static, so every loader shares these two threads and at most two downloads run at once.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys, so a view that is gone no longer holds an entry.
     */
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
    private final int defaultImage;

    public ImageLoader(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void displayImage(final String url, final ImageView view) {
        view.setImageResource(defaultImage);
        // Stored before the null check, so a null URL also cancels any earlier load still running
        // for this view.
        wanted.put(view, url);
        if (url == null)
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream gives null for data it cannot decode, and then the default
                    // image stays.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    if (DebugConfig.DEBUG)
                        Log.e("ImageLoader", url, e);
                }
                final Bitmap loaded = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads wanted on the main thread, where displayImage also writes it; a
                        // stale URL or failed load changes nothing.
                        if (loaded != null && url.equals(wanted.get(view)))
                            view.setImageBitmap(loaded);
                    }
                });
            }
        });
    }
}
