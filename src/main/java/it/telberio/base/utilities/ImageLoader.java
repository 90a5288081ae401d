/*
 * Loads remote images into ImageViews on a pool of background threads. getBitmap looks up the file
 * the cache gives for a URL, downloads into that file only when it is missing, and then decodes
 * it. displayImage runs getBitmap off the main thread and posts any non-null bitmap back to the
 * main thread.
 */
package it.telberio.base.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import it.telberio.base.cache.FileCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Shows remote images. Each image is downloaded off the UI thread and kept in the FileCache, so a
 * later request for the same URL reads the file instead of the network. A failed download leaves
 * the ImageView as it was.
 */
public class ImageLoader {

    private FileCache fileCache;
    /**
     * At most three downloads run at once, and further requests wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * This Handler is bound to the main looper, so the Runnables it posts run on the UI thread
     * whichever thread posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    public void displayImage(final String url, final ImageView imageView) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                if (bitmap != null) {
                    // Views are touched only on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private Bitmap getBitmap(String url) {
        File file = fileCache.get(url);

        // file.exists() decides whether the network is used; a file already cached is decoded
        // without any request.
        if (!file.exists()) {
            try {
                HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
                // A non-200 response stores nothing, so the next request for the same URL tries
                // the network again.
                if (httpResponse.getStatusLine().getStatusCode() != 200) {
                    return null;
                }
                // The whole body is read into memory before the cache stores it.
                fileCache.put(file, EntityUtils.toByteArray(httpResponse.getEntity()));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // decodeFile returns null for a file it cannot decode as an image, and displayImage then
        // leaves the view unchanged.
        return BitmapFactory.decodeFile(file.getPath());
    }
}
