/*
 * Decodes a drawable resource into a bitmap off the UI thread and shows it in an ImageView if that
 * view still exists. It then counts down a shared counter. The task that brings the counter to
 * zero fires the GUI-initialized callback, so a batch of these tasks can signal when all of its
 * images have been handled.
 */
package at.bs.euro2016.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import at.bs.euro2016.services.BitmapService;
import at.bs.euro2016.services.MultiplayerStatusGuiService;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private final AtomicInteger mAtomicInteger;
    MultiplayerStatusGuiService.OnGuiInitialized mOnGuiInitialized;
    private Context mContext;
    private int data = 0;

    public BitmapWorkerTask(Context c, ImageView imageView, AtomicInteger atomicInteger, MultiplayerStatusGuiService.OnGuiInitialized onGuiInitialized) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        mContext = c;
        mAtomicInteger = atomicInteger;
        mOnGuiInitialized = onGuiInitialized;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Integer... params) {
        // Only the first execute argument is read, as a resource id. Calling execute with no
        // arguments makes params[0] throw.
        data = params[0];
        return BitmapService.decodeResource(mContext.getResources(), data);
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        // a task without a bitmap is done as well
        int count = 0;
        // With no counter, count stays 0, so every such task fires the callback. Example: a
        // counter set to 3 for three tasks reaches 0 only when the third one finishes, and only
        // that task fires the callback.
        if (mAtomicInteger != null) {
            count = mAtomicInteger.decrementAndGet();
        }

        Log.d("WORKCOUNTER", String.valueOf(count));

        // A task whose decode returned null still counts down, so one failed image does not stop
        // the callback.
        if (count == 0) {
            if (mOnGuiInitialized != null) {
                mOnGuiInitialized.onGuiInit();
            }
        }
    }
}
