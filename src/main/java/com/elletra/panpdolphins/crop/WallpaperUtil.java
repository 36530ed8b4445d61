/*
 * Builds wallpaper bitmaps from a source image. AutoClipBitmap makes a canvas one screen wide, or
 * two when the shared static singleStatus flag is false, and fills it with a centred,
 * height-fitted slice cut by ScaleClipBitmap. AutoClipSingleBitmap instead pastes the source
 * unscaled onto a canvas sized by the static desiredMinimum fields, so callers set those fields
 * before calling it. encodeStream reads a stream fully and swaps the nibbles of each byte.
 */
package com.elletra.panpdolphins.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class WallpaperUtil {
    /**
     * Standard screen sizes
     */
    public static final int NORMAL_SCREEN_WIDTH = 320;

    public static final int NORMAL_SCREEN_HEIGHT = 480;

    public static final int LARGE_SCREEN_WIDTH = 480;

    public static final int LARGE_SCREEN_HEIGHT = 800;

    /**
     * View image width and height
     */
    public static int desiredMinimumWidth = 1;

    public static int desiredMinimumHeight = 1;

    /**
     * Single screen or double flag
     */
    public static boolean singleStatus = false;

    /**
     * auto clip bitmap
     */
    public static Bitmap AutoClipSingleBitmap(Bitmap bmSrc) {
        // The canvas size comes from the static fields, which default to 1x1.
        Bitmap bmBitmap = Bitmap.createBitmap(desiredMinimumWidth,
            desiredMinimumHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmBitmap);
        // A wider source is drawn from its left edge and its right part is cut off. A narrower one
        // is centred: a target width of 480 and a source width of 320 give x = 80. The top is
        // always at 0, so a taller source loses its bottom rows.
        if (desiredMinimumWidth - bmSrc.getWidth() < 0) {
            canvas.drawBitmap(bmSrc, 0, 0, null);
        } else {
            canvas.drawBitmap(bmSrc, (desiredMinimumWidth - bmSrc.getWidth()) / 2, 0, null);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bmBitmap;
    }

    /**
     * scale clip bitmap
     */
    public static Bitmap AutoClipBitmap(Bitmap bmBackground, 
                                        int screenWidth, int screenHeight) {
        int imgWidth = bmBackground.getWidth();
        int imgHeight = bmBackground.getHeight();
        int ivWidth = screenWidth;
        // This is the source width whose aspect matches the screen: a 480x800 screen and a
        // 1000-pixel-tall image give 480*1000/800 = 600. In two-screen mode it is 1200 source
        // pixels mapped onto 960.
        int scaleWidth = (screenWidth * imgHeight) / screenHeight;
        if (!singleStatus) {
            ivWidth *= 2;
            scaleWidth *= 2;
        }
        Bitmap bm = Bitmap.createBitmap(ivWidth,
            screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // The slice covers the whole canvas, so the black shows only through transparent pixels.
        canvas.drawColor(Color.BLACK);

        Bitmap bmScale = ScaleClipBitmap(bmBackground, scaleWidth, ivWidth, screenHeight); 
        canvas.drawBitmap(bmScale, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bm;
    }

    /**
     * scale clip bitmap
     */
    public static Bitmap ScaleClipBitmap(Bitmap bmSrc, 
                                         int scaleWidth, int iWidth, int iHeight) {
        Bitmap bmScale = Bitmap.createBitmap(iWidth,
            iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmScale);
        // Centers the slice horizontally. It is clamped to 0 when the source is narrower than the
        // slice.
        int offset = (bmSrc.getWidth() - scaleWidth) / 2;
        if (offset < 0) {
            offset = 0;
        }
        // The slice spans the full source height and is stretched to iHeight. Aspect is kept only
        // when scaleWidth over the source height equals iWidth over iHeight.
        Rect rtSrc = new Rect(offset, 0, offset + scaleWidth, bmSrc.getHeight());
        Rect rtDst = new Rect(0, 0, iWidth, iHeight);
        canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bmScale;
    }

    /**
     * scale bitmap
     */
    public Bitmap ScaleBitmap(Bitmap bmSrc, int iWidth, int iHeight) {
        Bitmap bmScale = Bitmap.createBitmap(iWidth,
            iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmScale);
        Rect rtSrc = new Rect(0, 0, bmSrc.getWidth(), bmSrc.getHeight());
        Rect rtDst = new Rect(0, 0, iWidth, iHeight);
        canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bmScale;
    }

    /**
     * Reads the whole stream and swaps the high and low nibble of every byte.
     */
    public static byte[] encodeStream(InputStream is) {
        byte[] btBuffer = null;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;

            while ((n = is.read(b)) != -1) {
                out.write(b, 0, n);
            }

            btBuffer = out.toByteArray();

            out.close();
            byte tmpByte;

            for (int iIndex = 0; iIndex < btBuffer.length; iIndex++) {
                tmpByte = btBuffer[iIndex];
                // The byte is promoted to int, and the masks keep only its two nibbles, including
                // for negative bytes: 0x3A becomes 0xA3, and 0xA3 becomes 0x3A. Applying the swap
                // twice restores the data.
                tmpByte = (byte) ((tmpByte & 0x0f0f0f0f) << 4 |
                    ((tmpByte & 0xf0f0f0f0) >> 4 & 0x0f0f0f0f));
                btBuffer[iIndex] = tmpByte;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return btBuffer;
    }
}
