/*
 * Loads an image from the app's img folder by index, shows it with a centred crop highlight of the
 * requested aspect ratio, and writes the cropped bitmap, optionally circular, scaled or centred,
 * to a caller-supplied uri. onCreate reads the intent extras and the image list, then calls
 * startFaceDetection, which resets the view and, through a background job, hands off to
 * mRunFaceDetection to install the default highlight on the main thread. Two mask views switch
 * between single and scroll modes by doubling or halving mAspectX and mOutputX and persisting the
 * choice through CropMode. onSaveClicked cuts the highlighted rect from mBitmap and passes it to
 * saveOutput as a background job, which finishes the activity.
 */
package com.elletra.panpdolphins.crop;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elletra.panpdolphins.MyUtil;
import com.elletra.panpdolphins.R;
import com.elletra.panpdolphins.WaitingActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropWallpaper extends Monitor {

    public static final String ACTION = "crop.wallpaper.CROPIMAGE";
    /**
     * Index of the image to crop within the image folder.
     */
    public static final String EXTRA_DATA = "data";
    /**
     * Intent extra keys read in onCreate; aspect values default to any circle-crop 1:1 already
     * set.
     */
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_CROP_MODE = "crop_mode";
    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;
    private static final String TAG = "CropImage";
    /**
     * The file format of the output image.
     */
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    /**
     * Static, so shared by every instance; when true, saveOutput passes the crop through
     * WallpaperUtil.AutoClipSingleBitmap before compressing.
     */
    public static boolean singleStatus = false;
    public static final int REQUEST_CODE_WALLPAPER = 2;
    /**
     * When both aspect parts are nonzero, the highlight is set up with a fixed aspect ratio; mode
     * switches double or halve mAspectX only.
     */
    private int mAspectX;
    private int mAspectY;

    /**
     * Output size in pixels; if either is 0, the saved crop keeps its own size.
     */
    private int mOutputX;
    private int mOutputY;
    private CROP_MODE mCropMode;

    private CropForImage mImageView;
    private ContentResolver mContentResolver;
    private Bitmap mBitmap;
    /**
     * Ends equal to the number of regular files in the img folder after getImgList.
     */
    private int iTotalCount;

    /**
     * The single highlight installed by makeDefault; save does nothing until it is set.
     */
    Highlight mCrop;
    /**
     * Blocks a second save; it is never cleared because saveOutput finishes the activity.
     */
    boolean mSaving;
    /**
     * Index into imgPaths of the image to crop.
     */
    int mData;

    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    private String mOutputFormatString;
    /**
     * With no output uri, saveOutput writes nothing and sets no result.
     */
    private Uri mSaveUri = null;
    private boolean mCircleCrop = false;
    /**
     * Created with the activity, so its posts run on the main thread.
     */
    private final Handler mHandler = new Handler();
    // These are various options can be specified in the intent.
    private boolean mScale;
    private boolean mScaleUp = true;

    /**
     * The visible mask is the one for the mode that is not current; tapping it switches to that
     * mode.
     */
    private View mSingleModeMask;
    private View mScrollModeMask;
    boolean mWaitingToPick;

    /**
     * Left null when the img folder does not exist.
     */
    private String[] imgPaths = null;
    /**
     * Joined to WaitingActivity.strAppRootFull by plain string concatenation.
     */
    public String strIMGFolder = "img/";			//张贴作品,或图片摘要
    public String strThumbFolder = "thumb/";		//作品缩略图
    protected TextView mTitleText;                  //标题栏
    protected ImageButton mBackImageBtn;                 //返回

    /**
     * Whether the crop covers a single screen or the doubled scrolling width.
     */
    public enum CROP_MODE {
        SINGLE,
        SCROLL
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        System.out.println("\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\u05ea\ufffd\ufffdcropwallpaperactivity\ufffd\ufffd\ufffdactivity");

        mContentResolver = getContentResolver();

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.cropimage_change_mode);

        // Must run before decoding, which indexes imgPaths with mData.
        getImgList();

        mImageView = (CropForImage) findViewById(R.id.image);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // Any non-null "circleCrop" string turns on circle crop and a 1:1 aspect, which
            // explicit aspect extras can still override.
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    // The string must exactly match a CompressFormat constant name such as "PNG",
                    // or valueOf throws IllegalArgumentException.
                    mOutputFormat = Bitmap.CompressFormat.valueOf(
                            mOutputFormatString);
                }
            }
            mData = extras.getInt(EXTRA_DATA);
            // decodeFile returns null if the file cannot be decoded, which the check below
            // handles.
            mBitmap = BitmapFactory.decodeFile(imgPaths[mData]);
            mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            // The mode arrives as a Serializable extra; when absent it falls back to SCROLL.
            mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (mCropMode == null) {
                mCropMode = CROP_MODE.SCROLL;
            }
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }
        // Reached with a null bitmap either when there are no extras or when decoding failed.
        if (mBitmap == null) {
            Log.e(TAG, "Cannot load bitmap, exiting.");
            finish();
        } else {
            // Make UI fullscreen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClicked();
                }
            });
            mSingleModeMask = findViewById(R.id.mask_single_mode);
            mScrollModeMask = findViewById(R.id.mask_scroll_mode);
            // Shows the switch for the opposite mode: in SINGLE the scroll mask appears, in SCROLL
            // the single mask does.
            switch (mCropMode) {
                case SINGLE:
                    mScrollModeMask.setVisibility(View.VISIBLE);
                    mSingleModeMask.setVisibility(View.GONE);
                    break;
                case SCROLL:
                    mScrollModeMask.setVisibility(View.GONE);
                    mSingleModeMask.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            mScrollModeMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScrollModeMask.setVisibility(View.GONE);
                    mSingleModeMask.setVisibility(View.VISIBLE);
                    if (mCropMode == CROP_MODE.SINGLE) {
                        // Scroll mode crops twice the single width, e.g. aspectX 9 and outputX
                        // 1080 become 18 and 2160.
                        mAspectX = mAspectX * 2;
                        mOutputX = mOutputX * 2;
                        mCropMode = CROP_MODE.SCROLL;
                        // Saved so later CropMode.getCropMode calls return the mode the user last
                        // chose.
                        CropMode.setCropMode(CropWallpaper.this.getApplicationContext(), mCropMode);
                    }
                    // Rebuilds the default highlight so it takes the new aspect ratio.
                    startFaceDetection();
                }
            });
            mSingleModeMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScrollModeMask.setVisibility(View.VISIBLE);
                    mSingleModeMask.setVisibility(View.GONE);
                    if (mCropMode == CROP_MODE.SCROLL) {
                        // Integer division, so an odd value such as 9 becomes 4 and then doubles
                        // back to 8.
                        mAspectX = mAspectX / 2;
                        mOutputX = mOutputX / 2;
                        mCropMode = CROP_MODE.SINGLE;
                        CropMode.setCropMode(CropWallpaper.this.getApplicationContext(), mCropMode);
                    }
                    startFaceDetection();
                }
            });
            startFaceDetection();


        }
    }

    /**
     * Two passes over the sorted listing: the first counts regular files to size the array, the
     * second fills it with full paths, so the index order follows MyUtil.sortFiles and directories
     * are skipped.
     */
    private void getImgList() {
        String saveFilepath = WaitingActivity.strAppRootFull;					//获取应用目录
        String strImgFolderFull = saveFilepath + strIMGFolder;

        File f = new File(strImgFolderFull);
        iTotalCount = 0;
        if (f.exists()) {
            File files[] = MyUtil.sortFiles(f.listFiles());
            int iLen = files.length;

            for (int i = 0; i < iLen; i++) {
                File file = files[i];
                String strFile = file.getName();
                Log.v("resizetest", "strFile = " + strFile);

                if (file.isFile()) {
                    iTotalCount++;
                    Log.v("resizetest", "strFile = " + strFile);
                }
            }
            imgPaths = new String[iTotalCount];
            Log.v("resizetest", "iTotalCountA = " + iTotalCount);
            // Reset to reuse the counter as the write index; it ends at the file count again.
            iTotalCount = 0;
            //提取路径
            for (int i = 0; i < iLen; i++) {
                File file = files[i];
                String strFile = file.getName();
                Log.v("resizetest", "strFile1 = " + strFile);

                if (file.isFile()) {
                    imgPaths[iTotalCount] = strImgFolderFull + strFile;
                    Log.v("resizetest", "strFile1 = " + strFile);
                    iTotalCount++;
                }
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void startFaceDetection() {
        // No work is started once the activity is finishing, for example after a failed load.
        if (isFinishing()) {
            return;
        }

        // Resets the view to the current bitmap before the highlight is rebuilt against its
        // matrix.
        mImageView.setImageBitmapResetBase(mBitmap, true);

        Util.startBackgroundJob(this, null,
                getResources().getString(R.string.running_face_detection),
                new Runnable() {
                    // Must not run on the handler's thread: it blocks on the latch until the
                    // posted view update has run there.
                    public void run() {
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
                                // Only when mBitmap changed between the capture and this post does
                                // the view adopt the captured bitmap.
                                if (b != mBitmap && b != null) {
                                    mImageView.setImageBitmapResetBase(b, true);
                                    mBitmap.recycle();
                                    mBitmap = b;
                                }
                                // Centres only when the view is not zoomed, that is, at scale
                                // exactly 1.
                                if (mImageView.getScale() == 1F) {
                                    mImageView.center(true, true);
                                }
                                // Releases the waiting job, so mRunFaceDetection reads the image
                                // matrix only after the view has been reset and centred.
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        mRunFaceDetection.run();
                    }
                }, mHandler);
    }

    Runnable mRunFaceDetection = new Runnable() {
        // Captured in run and used by makeDefault on the main thread.
        Matrix mImageMatrix;

        // Create a centered default crop highlight with the requested aspect ratio.
        private void makeDefault() {
            Highlight hv = new Highlight(mImageView);

            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            float aspect = (float) mAspectX / mAspectY;
            float imageAspect = (float) width / height;
            int cropWidth, cropHeight;

            // Both branches compute the same thing: the largest centred rect of the target aspect.
            // For example, with a 1000x800 image (aspect 1.25) and 2:1, the crop is the full
            // width, 1000x500, at y 150. With 9:16 (0.5625) it is the full height, 450x800, at x
            // 275.
            if (width > height) {
                if (imageAspect < aspect) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / aspect);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (cropHeight * aspect);
                }
            } else {
                if (imageAspect < aspect) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / aspect);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (cropHeight * aspect);
                }
            }

            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            // Passes a fixed-aspect flag that is false when either aspect part is 0, giving a
            // free-form crop.
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop, mAspectX != 0 && mAspectY != 0);
            mImageView.remove();
            mImageView.add(hv);
        }

        public void run() {
            mImageMatrix = mImageView.getImageMatrix();

            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();
                    mImageView.invalidate();
                    // mCrop is taken and focused only when exactly one highlight is present.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }
    };

    private void onSaveClicked() {
        System.out.println("-\u037c\u01ac\ufffd\ufffd\ufffd\ufffd\u04b3\ufffd\ufffd331-" + mSaving + "--" + mCrop);
        if (mSaving) return;
        if (mCrop == null) return;

        // Set before any work so repeated taps while saving are ignored.
        mSaving = true;

        Rect r = mCrop.getCropRect();
        int width = r.width();
        int height = r.height();
        System.out.println("-----" + width + "--" + height);
        // Circle crops need ARGB_8888 so the cleared corners keep alpha; RGB_565 has no alpha
        // channel.
        Bitmap croppedImage = Bitmap.createBitmap(width, height,
                mCircleCrop
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        System.out.println("--------mBitmap--------" + mBitmap + "--" + mBitmap.getHeight() + "--" + mBitmap.getWidth());
        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, width, height);
        // The source and destination rects are the same size, so this is a straight pixel copy of
        // the highlighted area.
        canvas.drawBitmap(mBitmap, r, dstRect, null);

        if (mCircleCrop) {
            // OK, so what's all this about?
            // Bitmaps are inherently rectangular but we want to return
            // something that's basically a circle.  So we fill in the
            // area around the circle with alpha.  Note the all important
            // PortDuff.Mode.CLEAR.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // The radius is half the crop width, matching the 1:1 aspect that circle crop sets.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                /* Scale the image to the required dimensions */
                Bitmap old = croppedImage;
                croppedImage = Util.transform(new Matrix(),
                        croppedImage, mOutputX, mOutputY, mScaleUp);
                // Recycles the old bitmap only when transform returned a new one.
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {
                /* Don't scale; center the crop within the required dimensions */
                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                Canvas canvas1 = new Canvas(b);
                Rect srcRect = mCrop.getCropRect();
                Rect dstRect1 = new Rect(0, 0, mOutputX, mOutputY);
                // Centres without scaling. For example, a 1200x800 crop into 1000x1000 gives dx
                // 100 and dy -100, so the source is trimmed to 1000x800 and drawn at y 100 to 900,
                // leaving bands above and below.
                int dx = (srcRect.width() - dstRect1.width()) / 2;
                int dy = (srcRect.height() - dstRect1.height()) / 2;
                srcRect.inset(Math.max(0, dx), Math.max(0, dy));
                dstRect1.inset(Math.max(0, -dx), Math.max(0, -dy));
                canvas1.drawBitmap(mBitmap, srcRect, dstRect1, null);
                croppedImage.recycle();
                croppedImage = b;
            }
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final Bitmap b = croppedImage;
        final Runnable save = new Runnable() {
            public void run() {
                saveOutput(b);
            }
        };
        Util.startBackgroundJob(this, null,
                getResources().getString(R.string.saving_image),
                save, mHandler);

    }

    /**
     * Runs as a background job. Without an output uri, or one that can't be opened, nothing is
     * written and no result is set; either way the bitmap is recycled and the screen finishes.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                Bitmap newBitmap;
                // Set elsewhere; when true, the compressed bitmap is the clipped copy rather than
                // the crop itself.
                if (singleStatus) {
                    newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
                } else {
                    newBitmap = croppedImage;
                }

                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // A quality of 100 is used for every format.
                    newBitmap.compress(mOutputFormat, 100, outputStream);
                    Bundle extras = new Bundle();

                    // The result intent uses the output uri string as its action and carries an
                    // empty extras bundle.
                    setResult(RESULT_OK, new Intent(mSaveUri.toString()).putExtras(extras));
                }
            } catch (IOException ex) {
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }
        }
        // Recycled and the activity finished whether or not anything was written.
        croppedImage.recycle();
        finish();
    }

    /**
     * These lifecycle methods only delegate to the base class.
     */
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
