package com.elletra.panpdolphins.crop;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the crop screen: background jobs under a progress dialog, scaling a crop to the
 * output size, closing streams.
 */
public class Util {

    /**
     * Runs job on a new thread while a progress dialog shows message; the dialog goes once the
     * job ends, or when the activity is destroyed first.
     */
    public static void startBackgroundJob(final Monitor activity, String title, String message,
                                          final Runnable job, final Handler handler) {
        // Indeterminate and not cancelable, so the dialog goes only through the listener below.
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        final Monitor.LifeCycleListener listener = new Monitor.LifeCycleListener() {
            public void onActivityDestroyed(Monitor destroyed) {
                destroyed.removeLifeCycleListener(this);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        activity.addLifeCycleListener(listener);
        new Thread(new Runnable() {
            public void run() {
                try {
                    job.run();
                } finally {
                    // The finally dismisses even when job throws; the handler should run on the
                    // thread that showed the dialog. Running the listener after a destroy and
                    // again after the job is harmless.
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onActivityDestroyed(activity);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Scales source so that it covers targetWidth x targetHeight and crops the overflow equally
     * on both sides; without scaleUp a smaller source keeps its size and is centred.
     */
    public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight,
                                   boolean scaleUp) {
        // E.g. a 400x300 source into 200x200: scale max(0.5, 0.67) = 0.67, drawn about 267x200 and
        // shifted left 33 so both sides lose the same.
        float scale = Math.max((float) targetWidth / source.getWidth(),
                (float) targetHeight / source.getHeight());
        if (scale > 1F && !scaleUp) {
            scale = 1F;
        }
        // setScale replaces whatever scaler held, so the caller's matrix comes back holding the
        // transform used.
        scaler.setScale(scale, scale);
        scaler.postTranslate((targetWidth - source.getWidth() * scale) / 2,
                (targetHeight - source.getHeight() * scale) / 2);
        Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        new Canvas(target).drawBitmap(source, scaler, new Paint(Paint.FILTER_BITMAP_FLAG));
        return target;
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // nothing left to do with a stream that will not close
        }
    }
}
