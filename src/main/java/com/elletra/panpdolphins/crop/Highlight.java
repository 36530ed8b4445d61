package com.elletra.panpdolphins.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop box over the image. It is kept in image pixels and drawn through the view's image
 * matrix; a drag inside moves it, a drag on an edge resizes it (keeping the aspect when asked),
 * and it never leaves the image.
 */
public class Highlight {
    /**
     * Bit flags: edge hits combine, e.g. a touch on the top left corner gives GROW_LEFT_EDGE |
     * GROW_TOP_EDGE = 10; GROW_NONE and MOVE are never combined.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 2;
    public static final int GROW_RIGHT_EDGE = 4;
    public static final int GROW_TOP_EDGE = 8;
    public static final int GROW_BOTTOM_EDGE = 16;
    public static final int MOVE = 32;

    /** How near to an edge, in view pixels, a touch grabs it. */
    private static final float EDGE_SLOP = 20F;
    /** The smallest side of the box, in image pixels. */
    private static final float MIN_SIZE = 25F;

    private final View mView;
    private Matrix mMatrix;
    private RectF mImageRect;
    private RectF mCropRect;
    private boolean mCircle;
    private boolean mMaintainAspectRatio;
    private float mAspectRatio;
    private boolean mFocused;
    private final Paint mShadePaint = new Paint();
    private final Paint mOutlinePaint = new Paint();

    public Highlight(View view) {
        mView = view;
        mShadePaint.setARGB(125, 50, 50, 50);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(3F);
        mOutlinePaint.setAntiAlias(true);
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle,
                      boolean maintainAspectRatio) {
        mMatrix = new Matrix(m);
        mImageRect = new RectF(imageRect);
        mCropRect = new RectF(cropRect);
        mCircle = circle;
        // A circle always keeps its aspect; the ratio kept is the one of the box passed in here.
        mMaintainAspectRatio = circle || maintainAspectRatio;
        mAspectRatio = cropRect.width() / cropRect.height();
    }

    public void setFocus(boolean focused) {
        mFocused = focused;
        mView.invalidate();
    }

    /** The box in image pixels. */
    public Rect getCropRect() {
        return new Rect(Math.round(mCropRect.left), Math.round(mCropRect.top),
                Math.round(mCropRect.right), Math.round(mCropRect.bottom));
    }

    /** The view's image matrix changed, as after a layout. */
    void setMatrix(Matrix m) {
        mMatrix.set(m);
        mView.invalidate();
    }

    /** The box in view pixels. */
    RectF getDrawRect() {
        RectF r = new RectF(mCropRect);
        mMatrix.mapRect(r);
        return r;
    }

    void draw(Canvas canvas) {
        RectF r = getDrawRect();
        Path path = new Path();
        if (mCircle) {
            path.addCircle(r.centerX(), r.centerY(), r.width() / 2, Path.Direction.CW);
        } else {
            path.addRect(r, Path.Direction.CW);
        }
        if (mFocused) {
            canvas.save();
            // Shades only outside the box, and only for the focused box.
            canvas.clipOutPath(path);
            canvas.drawPaint(mShadePaint);
            canvas.restore();
        }
        mOutlinePaint.setColor(mFocused ? 0xFFFF8A00 : 0xFFFFFFFF);
        canvas.drawPath(path, mOutlinePaint);
    }

    /** What a touch at (x, y) in view pixels takes hold of: edges, the whole box, or nothing. */
    int getHit(float x, float y) {
        RectF r = getDrawRect();
        boolean withinY = y >= r.top - EDGE_SLOP && y < r.bottom + EDGE_SLOP;
        boolean withinX = x >= r.left - EDGE_SLOP && x < r.right + EDGE_SLOP;
        // The slop band lets a touch just outside the box still grab its edge.
        int hit = 0;
        if (withinY && Math.abs(x - r.left) < EDGE_SLOP) {
            hit |= GROW_LEFT_EDGE;
        }
        if (withinY && Math.abs(x - r.right) < EDGE_SLOP) {
            hit |= GROW_RIGHT_EDGE;
        }
        if (withinX && Math.abs(y - r.top) < EDGE_SLOP) {
            hit |= GROW_TOP_EDGE;
        }
        if (withinX && Math.abs(y - r.bottom) < EDGE_SLOP) {
            hit |= GROW_BOTTOM_EDGE;
        }
        if (hit == 0) {
            hit = r.contains(x, y) ? MOVE : GROW_NONE;
        }
        return hit;
    }

    /** A drag of (dx, dy) view pixels on what getHit returned. */
    void handleMotion(int edge, float dx, float dy) {
        RectF r = getDrawRect();
        // View deltas become image pixels: with a 100-pixel box drawn 200 wide, a 10-pixel drag
        // moves or grows it by 5.
        float x = dx * mCropRect.width() / r.width();
        float y = dy * mCropRect.height() / r.height();
        if (edge == MOVE) {
            moveBy(x, y);
        } else if (edge != GROW_NONE) {
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
                x = 0;
            }
            if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
                y = 0;
            }
            // A drag outward on the left or top edge comes in negative, so its sign flips to grow
            // the box.
            growBy((edge & GROW_LEFT_EDGE) != 0 ? -x : x, (edge & GROW_TOP_EDGE) != 0 ? -y : y);
        }
    }

    private void moveBy(float dx, float dy) {
        mCropRect.offset(dx, dy);
        keepInside(mCropRect);
        mView.invalidate();
    }

    /** Grows (or shrinks) the box by dx on the left and right and dy on the top and bottom. */
    private void growBy(float dx, float dy) {
        if (mMaintainAspectRatio) {
            if (dx != 0) {
                dy = dx / mAspectRatio;
            } else {
                dx = dy * mAspectRatio;
            }
        }
        // dx grows both sides, so the width changes by 2 * dx; e.g. a 300-wide image and a
        // 280-wide box cut dx 20 to 10.
        if (mCropRect.width() + 2 * dx > mImageRect.width()) {
            dx = (mImageRect.width() - mCropRect.width()) / 2;
            if (mMaintainAspectRatio) {
                dy = dx / mAspectRatio;
            }
        }
        if (mCropRect.height() + 2 * dy > mImageRect.height()) {
            dy = (mImageRect.height() - mCropRect.height()) / 2;
            if (mMaintainAspectRatio) {
                dx = dy * mAspectRatio;
            }
        }
        RectF r = new RectF(mCropRect);
        r.inset(-dx, -dy);
        // A change that would make a side shorter than MIN_SIZE is dropped whole; the box stays as
        // it was.
        if (r.width() < MIN_SIZE || r.height() < MIN_SIZE) {
            return;
        }
        keepInside(r);
        mCropRect.set(r);
        mView.invalidate();
    }

    private void keepInside(RectF r) {
        // Shifts the box back onto the image without resizing it, so it relies on the box being no
        // larger than the image.
        r.offset(Math.max(0, mImageRect.left - r.left), Math.max(0, mImageRect.top - r.top));
        r.offset(Math.min(0, mImageRect.right - r.right), Math.min(0, mImageRect.bottom - r.bottom));
    }
}
