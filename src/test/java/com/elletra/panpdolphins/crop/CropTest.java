/*
 * Tests CropWallpaper in two settings. From Imgone, the saved crop goes back to Imgone and becomes
 * the system wallpaper. On its own, it opens on a single green JPEG with a 320:470 aspect. The
 * helpers synthesize touches on the image view, wait for the Highlight box to be made or replaced,
 * and compare colours with a tolerance. openCrop writes the picture under a temporary app root and
 * points the static WaitingActivity.strAppRootFull at it, so the opened screen reads and saves
 * there.
 */
package com.elletra.panpdolphins.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.elletra.panpdolphins.AppRun;
import com.elletra.panpdolphins.Imgone;
import com.elletra.panpdolphins.R;
import com.elletra.panpdolphins.WaitingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Set wallpaper by crop: the job through Imgone, and the crop box's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {
    /**
     * RGB with no alpha byte; jpeg() adds an opaque alpha and assertColour compares only the
     * colour bytes.
     */
    private static final int GREEN = 0x388E3C;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with metaState 0; recycle returns the event to
        // the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        // One move straight to the end point, then up at that same point.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void assertColour(int expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red, each allowed to differ by 8 because JPEG
        // alters colours slightly; for GREEN the bytes are 0x3C, 0x8E and 0x38.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 8);
        }
    }

    /** Waits for the crop screen's box to be (re)made. */
    private static Highlight awaitBox(CropWallpaper crop, Highlight previous) throws Exception {
        // Passing the previous box makes the wait go on until a new one exists, so the old box is
        // not returned after a mode switch.
        AppRun.waitUntil(() -> crop.mCrop != null && crop.mCrop != previous);
        return crop.mCrop;
    }

    @Test
    public void setWallpaperCropsTheChosenImageAndSetsItAsWallpaper() throws Exception {
        new File("/sdcard").mkdirs();
        Imgone imgone = AppRun.startToImgone(tmp.newFolder("sdcard"));
        ((Gallery) imgone.findViewById(R.id.gly_img_view)).performItemClick(null, 1, 1);
        imgone.findViewById(R.id.btn_img_setWallpaper).performClick();
        Intent intent = AppRun.nextStarted(imgone);
        assertEquals(1, intent.getIntExtra(CropWallpaper.EXTRA_DATA, -1));

        CropWallpaper crop = AppRun.open(CropWallpaper.class, intent);
        Highlight box = awaitBox(crop, null);
        RectF drawn = box.getDrawRect();
        // Drags the box's centre 10 screen px down before saving.
        drag(crop.findViewById(R.id.image), drawn.centerX(), drawn.centerY(), 0, 10);
        crop.findViewById(R.id.save).performClick();
        AppRun.waitUntil(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // Hands the crop's result back to Imgone as its activity result; the wallpaper must then
        // be screen-sized and green at its centre.
        shadowOf(imgone).receiveResult(intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(imgone)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        ScSize screen = new ScSize(imgone);
        assertEquals(screen.getScreenWidth(), wallpaper.getWidth());
        assertEquals(screen.getScreenHeight(), wallpaper.getHeight());
        assertColour(GREEN, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
    }

    /** The crop screen on one image of its own, as Imgone starts it for a 320x470 screen. */
    private CropWallpaper openCrop(byte[] image, CropWallpaper.CROP_MODE mode) throws Exception {
        File root = tmp.newFolder("app");
        new File(root, "img").mkdirs();
        Files.write(new File(root, "img/picture.jpg").toPath(), image);
        // Static and kept by later openings; the trailing slash matters because names such as
        // out.jpg are appended to it.
        WaitingActivity.strAppRootFull = root.getAbsolutePath() + "/";
        Context context = RuntimeEnvironment.getApplication();
        // Index 0 is the only picture in img; aspect and output size are both 320x470, and the
        // output URI names out.jpg under the root.
        Intent intent = new Intent(context, CropWallpaper.class)
                .putExtra(CropWallpaper.EXTRA_DATA, 0)
                .putExtra(CropWallpaper.EXTRA_ASPECT_X, 320).putExtra(CropWallpaper.EXTRA_ASPECT_Y, 470)
                .putExtra(CropWallpaper.EXTRA_OUTPUT_X, 320).putExtra(CropWallpaper.EXTRA_OUTPUT_Y, 470)
                .putExtra("output", Uri.fromFile(new File(root, "out.jpg")))
                .putExtra(CropWallpaper.EXTRA_CROP_MODE, mode);
        return AppRun.open(CropWallpaper.class, intent);
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000 | GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void theDefaultBoxIsTheLargestOfTheAspectCentred() throws Exception {
        CropWallpaper wide = openCrop(jpeg(800, 400), CropWallpaper.CROP_MODE.SINGLE);
        // For 800x400 the full height is kept: 400 × 320 / 470 = 272.3, so the width is 272, and
        // centring gives a left of (800 − 272) / 2 = 264 and a right of 536.
        assertEquals(new Rect(264, 0, 536, 400), awaitBox(wide, null).getCropRect());
        // The app folder already exists, so the temporary root is remade before openCrop creates
        // it again.
        tmp.delete();
        tmp.create();
        CropWallpaper tall = openCrop(jpeg(400, 800), CropWallpaper.CROP_MODE.SINGLE);
        // For 400x800 the full width is kept: 400 × 470 / 320 = 587.5 high, with a top of (800 −
        // 587.5) / 2 = 106.25, so the box runs from 106 to 693.
        assertEquals(new Rect(0, 106, 400, 693), awaitBox(tall, null).getCropRect());
    }

    @Test
    public void dragsMoveAndResizeTheBoxWithinTheImage() throws Exception {
        CropWallpaper crop = openCrop(jpeg(800, 400), CropWallpaper.CROP_MODE.SINGLE);
        Highlight box = awaitBox(crop, null);
        View image = crop.findViewById(R.id.image);
        float[] m = new float[9];
        ((CropForImage) image).getImageMatrix().getValues(m);
        // Screen pixels per image pixel, so the drags below can be stated in image pixels.
        float scale = m[Matrix.MSCALE_X];

        RectF drawn = box.getDrawRect();
        drag(image, drawn.centerX(), drawn.centerY(), 100 * scale, 0);
        // A 100 px move right shifts the 272-wide box from 264 to 364.
        assertEquals(new Rect(364, 0, 636, 400), box.getCropRect());

        drawn = box.getDrawRect();
        drag(image, drawn.centerX(), drawn.centerY(), 500 * scale, 50 * scale);
        // The box is clamped to the image: its right edge stops at 800, so its left is 528, and at
        // full height it cannot move down.
        assertEquals(new Rect(528, 0, 800, 400), box.getCropRect());

        // the left edge dragged 50 image px inwards shrinks both sides, keeping the aspect
        drawn = box.getDrawRect();
        drag(image, drawn.left, drawn.centerY(), 50 * scale, 0);
        Rect r = box.getCropRect();
        // Both sides move in by 50, so 272 − 100 = 172, and the centre stays at 528 + 136 = 664.
        assertEquals(172, r.width(), 1);
        assertEquals(320 / 470f, r.width() / (float) r.height(), 0.01);
        assertEquals(664, r.centerX(), 1);
    }

    @Test
    public void theMasksSwitchModeDoublingAndHalvingTheWidth() throws Exception {
        CropWallpaper crop = openCrop(jpeg(800, 400), CropWallpaper.CROP_MODE.SINGLE);
        Highlight box = awaitBox(crop, null);
        // In SINGLE mode the single-mode mask is hidden, leaving the scroll-mode mask to switch.
        assertEquals(View.GONE, crop.findViewById(R.id.mask_single_mode).getVisibility());

        crop.findViewById(R.id.mask_scroll_mode).performClick();
        box = awaitBox(crop, box);
        // Scroll mode doubles the box width: 2 × 272 = 544.
        assertEquals(544, box.getCropRect().width());
        assertEquals(CropWallpaper.CROP_MODE.SCROLL, CropMode.getCropMode(crop));

        crop.findViewById(R.id.mask_single_mode).performClick();
        box = awaitBox(crop, box);
        assertEquals(272, box.getCropRect().width());
        assertEquals(CropWallpaper.CROP_MODE.SINGLE, CropMode.getCropMode(crop));

        crop.findViewById(R.id.mask_scroll_mode).performClick();
        awaitBox(crop, box);
        crop.findViewById(R.id.save).performClick();
        AppRun.waitUntil(crop::isFinishing);
        Bitmap out = BitmapFactory.decodeFile(WaitingActivity.strAppRootFull + "out.jpg");
        // Saving in scroll mode doubles the output width, 2 × 320 = 640, while the height stays
        // 470.
        assertEquals(640, out.getWidth());
        assertEquals(470, out.getHeight());
    }

    @Test
    public void anImageThatCannotBeReadEndsTheScreen() throws Exception {
        // These bytes decode to no image, and the screen is already finishing right after opening,
        // with no wait.
        CropWallpaper crop = openCrop("not a picture".getBytes(), CropWallpaper.CROP_MODE.SINGLE);
        assertTrue(crop.isFinishing());
    }
}
