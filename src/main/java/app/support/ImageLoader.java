/*
 * Fetches a picture from a URL on a new background thread for each call and decodes it with
 * BitmapFactory. The result is posted to the main thread's handler, because only that thread may
 * touch the ImageView. A placeholder is shown at once, and it stays in place when the download or
 * the decoding fails.
 */
package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Loads pictures from the network into image views, off the main thread. */
public class ImageLoader {
    /**
     * A single shared instance; the context passed to getInstance is not kept.
     */
    private static ImageLoader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) instance = new ImageLoader();
        return instance;
    }

    /** Shows {@code placeholder} (when not 0) until the picture at {@code url} arrives. */
    public void loadImage(final ImageView view, final String url, int placeholder) {
        // A placeholder of 0 leaves whatever the view already shows.
        if (placeholder != 0) view.setImageResource(placeholder);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data it cannot decode; in that case nothing is
                    // posted and the placeholder remains.
                    if (bitmap != null) mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Network and stream errors are only logged.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
