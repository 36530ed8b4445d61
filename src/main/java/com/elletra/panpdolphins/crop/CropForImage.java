/*
 * Shows a bitmap scaled to fit the view and centred, and draws the Highlight crop boxes over it.
 * The image matrix is the base fit followed by the supplementary matrix, and each recomputation
 * pushes the result to every box, so boxes kept in image pixels stay aligned with the bitmap. A
 * bitmap set before the view has a width waits in a runnable for the next layout, and a later
 * layout that changes the size refits the base. A drag keeps the box and edge mask chosen on
 * ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
 */
package com.elletra.panpdolphins.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The image of the crop screen, fitted into the view, with the crop boxes drawn over it; a drag
 * moves or resizes the box it starts on.
 */
public class CropForImage extends ImageView {

    /**
     * Touch handling tries the boxes in list order, so where boxes overlap the first one hit takes
     * the drag; add and remove change the list and redraw.
     */
    public final ArrayList<Highlight> mHighlightViews = new ArrayList<Highlight>();

    private Bitmap mBitmap;
    /** Fits the bitmap into the view, centred. */
    private final Matrix mBaseMatrix = new Matrix();
    /** What is done on top of the fit (centring). */
    private final Matrix mSuppMatrix = new Matrix();
    /** A bitmap set before the first layout waits here for the view's size. */
    private Runnable mOnLayoutRunnable;

    /**
     * Drag state: the box being dragged (null when none) and the edge mask getHit returned for it.
     */
    private Highlight mMotionHighlight;
    private int mMotionEdge;
    /**
     * The last touch point, so each move hands on only the delta since the previous event.
     */
    private float mLastX, mLastY;

    public CropForImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only with MATRIX does ImageView draw through the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
        // The fit divides the view size by the bitmap size, so with no width yet the call is
        // replayed from onLayout; a second call before layout replaces the first.
        if (getWidth() <= 0) {
            mOnLayoutRunnable = new Runnable() {
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        // Without resetSupp, offsets already in the supplementary matrix, such as a centring,
        // carry over to the new bitmap.
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        fitBase();
    }

    private void fitBase() {
        mBaseMatrix.reset();
        if (mBitmap != null && getWidth() > 0) {
            // The smaller ratio keeps the whole bitmap visible: 1000x500 in a 400x400 view gives
            // min(0.4, 0.8) = 0.4, so 400x200, moved by (0, 100) to centre it vertically.
            float scale = Math.min((float) getWidth() / mBitmap.getWidth(),
                    (float) getHeight() / mBitmap.getHeight());
            mBaseMatrix.setScale(scale, scale);
            mBaseMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
                    (getHeight() - mBitmap.getHeight() * scale) / 2);
        }
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        Matrix m = new Matrix(mBaseMatrix);
        // postConcat applies the supplementary matrix after the fit, so its translations are in
        // view pixels.
        m.postConcat(mSuppMatrix);
        setImageMatrix(m);
        for (Highlight hv : mHighlightViews) {
            hv.setMatrix(getImageMatrix());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The field is cleared before running so that the replayed call, now seeing a width, fits
        // the bitmap instead of queuing itself again.
        Runnable r = mOnLayoutRunnable;
        if (r != null) {
            mOnLayoutRunnable = null;
            r.run();
        } else if (changed) {
            fitBase();
        }
    }

    /** The scale the user added to the fit; 1 while the image is only fitted. */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // Only MSCALE_X is read, which assumes a uniform scale.
        return values[Matrix.MSCALE_X];
    }

    /** Centres the image where it is smaller than the view, else closes a gap at an edge. */
    public void center(boolean horizontal, boolean vertical) {
        if (mBitmap == null) {
            return;
        }
        // The bitmap's bounds mapped through the current image matrix give its on-screen rect,
        // which centerDelta compares with the view.
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        getImageMatrix().mapRect(rect);
        float deltaX = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        float deltaY = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
        mSuppMatrix.postTranslate(deltaX, deltaY);
        updateImageMatrix();
    }

    /**
     * Narrower than the view: 200 wide at start 50 in a 400 view gives (400 - 200) / 2 - 50 = 50,
     * moving it to start 100. Wider: start 30 gives -30, closing the left gap; else end 350 in a
     * 400 view gives 50, closing the right gap; otherwise 0.
     */
    private static float centerDelta(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    public void add(Highlight hv) {
        mHighlightViews.add(hv);
        invalidate();
    }

    public void remove() {
        mHighlightViews.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Highlight hv : mHighlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch off every box leaves mMotionHighlight null, since ACTION_UP or
                // ACTION_CANCEL cleared it, so the following moves do nothing.
                for (Highlight hv : mHighlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != Highlight.GROW_NONE) {
                        mMotionHighlight = hv;
                        mMotionEdge = edge;
                        mLastX = event.getX();
                        mLastY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMotionHighlight != null) {
                    // The deltas are in view pixels; handleMotion scales them to image pixels.
                    mMotionHighlight.handleMotion(mMotionEdge, event.getX() - mLastX,
                            event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMotionHighlight = null;
                break;
        }
        // True for every action, even a DOWN that hit no box, so the view keeps receiving the rest
        // of the gesture.
        return true;
    }
}
