/*
 * Sets the placeholder at once on the calling thread, then opens and decodes the url on a new
 * thread and posts the bitmap to the main looper, since the view may only be changed there. A
 * failure to open or read the stream is logged. Data that does not decode posts nothing. In both
 * cases the placeholder stays.
 */
package ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import peltara.icraft.android.utill.DLog;

/**
 * Shows an image from a url in an ImageView: the placeholder first, then the loaded image. A failed
 * load leaves the placeholder.
 */
public class ImageLoader_2 {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread called
     * DisplayImage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader_2(Context context) {
    }

    public void DisplayImage(final String url, int placeholderResId, final ImageView imageView) {
        imageView.setImageResource(placeholderResId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream gives null for data it cannot decode, and then nothing is
                    // posted.
                    if (bitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    DLog.e("HCI", "ImageLoader_2 >> " + url + " : " + e);
                }
            }
        }).start();
    }
}
