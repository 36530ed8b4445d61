/*
 * Drives Imgone, the gallery the launcher opens, on a temporary card holding three images, through
 * Robolectric. Helpers send single- and two-pointer touch events straight to views and answer the
 * delete dialog, then idle the main looper so queued work is done before the checks. The tests
 * read the position from the description label, such as "1/3", read translation and scale from
 * ImgLarger's image matrix, and check the intents started for set as, exit and the online library.
 */
package com.elletra.panpdolphins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Imgone's jobs: browse, swipe, delete, original view, set as, exit, more. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fresh Imgone for each test, opened from the intent the launcher starts.
     */
    private Imgone imgone;

    @Before
    public void start() throws Exception {
        imgone = AppRun.startToImgone(tmp.newFolder("sdcard"));
    }

    private String shown() {
        return ((TextView) imgone.findViewById(R.id.tv_img_desc)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same, and the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void swipe(float fromX, float toX) {
        View image = imgone.findViewById(R.id.imgv_single);
        // A swipe is only DOWN then UP at y = 100, with no MOVE, so paging depends on the
        // horizontal distance between the two points.
        touch(image, MotionEvent.ACTION_DOWN, fromX, 100);
        touch(image, MotionEvent.ACTION_UP, toX, 100);
    }

    private void answerDelete(int button) {
        // A long click on the image opens the delete dialog; idling afterwards lets the work
        // queued by the button run before the asserts.
        imgone.findViewById(R.id.imgv_single).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipesPageAndWrapAtBothEnds() {
        assertTrue(shown().startsWith("1/3"));
        swipe(250, 100);
        assertTrue(shown().startsWith("2/3"));
        // Left to right goes back: from 2/3 the first goes to 1/3 and the second wraps to 3/3, and
        // the forward swipe after wraps to 1/3.
        swipe(100, 250);
        swipe(100, 250);
        assertTrue(shown(), shown().startsWith("3/3"));
        swipe(250, 100);
        assertTrue(shown().startsWith("1/3"));
        // a drag of 100 px or less pages nowhere
        swipe(200, 100);
        // With the exactly 100 px drag before it, this 90 px one shows that only a drag of more
        // than 100 px pages.
        swipe(100, 190);
        assertTrue(shown().startsWith("1/3"));
    }

    @Test
    public void aTapOnTheStripShowsThatImage() {
        Gallery strip = imgone.findViewById(R.id.gly_img_view);
        assertEquals(3, strip.getAdapter().getCount());
        // Item 2 is the third image; the label shows its position, then its size in brackets.
        strip.performItemClick(null, 2, 2);
        assertEquals("3/3  (240x400)", shown());
    }

    @Test
    public void deleteAsksThenRemovesTheImageAndItsThumbnail() {
        File image = new File(AppRun.appRoot(), "img/wp01.jpg");
        File thumb = new File(AppRun.appRoot(), "Thumb/sm_wp01.jpg");
        // Cancelling deletes nothing and keeps the position.
        answerDelete(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(image.exists());
        assertTrue(shown().startsWith("1/3"));

        // Confirming removes the image and its sm_ thumbnail under Thumb, and both the count and
        // the strip drop to 2.
        answerDelete(DialogInterface.BUTTON_POSITIVE);
        assertFalse(image.exists());
        assertFalse(thumb.exists());
        assertTrue(shown().startsWith("1/2"));
        assertEquals(2, ((Gallery) imgone.findViewById(R.id.gly_img_view)).getAdapter().getCount());
    }

    @Test
    public void deletingTheLastImageLeavesTheEmptyState() {
        // Each confirmed delete removes the image then shown, so three of them empty the list.
        for (int i = 0; i < 3; i++) {
            answerDelete(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(imgone.getString(R.string.file_view_empty), shown());
        // Every per-image control is hidden; only the more button stays visible.
        assertEquals(View.GONE, imgone.findViewById(R.id.imgv_single).getVisibility());
        assertEquals(View.GONE, imgone.findViewById(R.id.btn_img_setWallpaper).getVisibility());
        assertEquals(View.GONE, imgone.findViewById(R.id.gly_img_view).getVisibility());
        assertEquals(View.GONE, imgone.findViewById(R.id.btn_set_phone).getVisibility());
        assertEquals(View.VISIBLE, imgone.findViewById(R.id.btn_more_wallpaper).getVisibility());
    }

    @Test
    public void originalOpensImgLargerCentredAndAPanSnapsBack() throws Exception {
        // Moving to the second image first shows that ImgLarger receives the current index, 1, not
        // 0.
        swipe(250, 100);
        imgone.findViewById(R.id.btn_img_original).performClick();
        Intent intent = AppRun.nextStarted(imgone);
        assertEquals(1, intent.getIntExtra("position", -1));
        ImgLarger larger = AppRun.open(ImgLarger.class, intent);

        ImageView image = larger.findViewById(R.id.imgWallpaperSrc);
        // The image is drawn at 240x400 and centred, so each translation is half the free space on
        // that axis.
        float[] centred = translation(image);
        assertEquals((App.SCREEN_WIDTH - 240) / 2f, centred[0], 0.01);
        assertEquals((App.SCREEN_HEIGHT - 400) / 2f, centred[1], 0.01);

        // While the finger is down, a drag of (+50, +30) moves the image by the same amounts.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 150, 130);
        assertEquals(centred[0] + 50, translation(image)[0], 0.01);
        assertEquals(centred[1] + 30, translation(image)[1], 0.01);
        // the image fits the screen, so on release it goes back to the centre
        touch(image, MotionEvent.ACTION_UP, 150, 130);
        assertEquals(centred[0], translation(image)[0], 0.01);
        assertEquals(centred[1], translation(image)[1], 0.01);
    }

    @Test
    public void aPinchOfTheFingersLeftWhenTheMiddleOfThreeLiftsScalesTheImage() throws Exception {
        imgone.findViewById(R.id.btn_img_original).performClick();
        ImgLarger larger = AppRun.open(ImgLarger.class, AppRun.nextStarted(imgone));
        ImageView image = larger.findViewById(R.id.imgWallpaperSrc);
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // fingers 0 and 1 start the pinch 100 px apart; then 2 comes down and 1 lifts
        pinch(image, MotionEvent.ACTION_POINTER_2_DOWN, new int[]{0, 1}, 200);
        // At the move fingers 0 and 2 are 200 px apart against the 100 px start, so the scale
        // doubles: the pinch carries over from lifted finger 1 to finger 2.
        pinch(image, MotionEvent.ACTION_MOVE, new int[]{0, 2}, 300);
        image.getImageMatrix().getValues(values);
        assertEquals(2 * scale, values[Matrix.MSCALE_X], 0.01);
    }

    /**
     * Builds a two-pointer event with the given ids: the first pointer at (100, 100), the second
     * at (secondX, 100).
     */
    private static void pinch(View view, int action, int[] ids, float secondX) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 100 : secondX;
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * MTRANS_X and MTRANS_Y are the image's offset in view pixels.
     */
    private static float[] translation(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    @Test
    public void setAsHandsTheFileOnFromImgoneAndImgLarger() throws Exception {
        File image = new File(AppRun.appRoot(), "img/wp01.jpg");
        imgone.findViewById(R.id.btn_set_phone).performClick();
        Intent setAs = AppRun.nextStarted(imgone);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(image), setAs.getData());
        assertEquals("image/*", setAs.getType());

        imgone.findViewById(R.id.btn_img_original).performClick();
        ImgLarger larger = AppRun.open(ImgLarger.class, AppRun.nextStarted(imgone));
        larger.findViewById(R.id.imgsetpeople).performClick();
        setAs = AppRun.nextStarted(larger);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(image), setAs.getData());
    }

    @Test
    public void backOpensTheExitScreenWhichClosesWhenNoAdComes() throws Exception {
        // Back is sent straight to onKeyDown and opens ExitActivity.
        imgone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent exit = AppRun.nextStarted(imgone);
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        ExitActivity exitActivity = AppRun.open(ExitActivity.class, exit);
        // With no ad arriving, ExitActivity finishes by itself; waitUntil runs the looper and
        // threads until it has.
        AppRun.waitUntil(exitActivity::isFinishing);
    }

    @Test
    public void moreOpensTheOnlineLibrary() throws Exception {
        imgone.findViewById(R.id.btn_more_wallpaper).performClick();
        // The more button starts More.
        assertEquals(More.class.getName(), AppRun.nextStarted(imgone).getComponent().getClassName());
    }
}
