/*
 * Shows an image full screen, loading it from a File in the "image_big" extra or else from URLs.
 * For URLs it first looks for the big image already cached on the SD card. Failing that, it shows
 * the small image (the "image" URL, falling back to the big one) with a centred spinner, then
 * swaps in the big image once the download finishes. The big image sits in a nested view that pans
 * with one finger and pinch-zooms with two, within size and position limits, and closes the screen
 * on a quick tap. Its bitmap is recycled in onDestroy.
 */
package com.jalvovik.weimi.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.listener.AsyncImageListener;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.FileUtil;

import java.io.File;

/**
 * 图片预览界面
 */
public final class ImageActivity extends AbsActivity {

    public static final String KEY_IMAGE = "image";
    public static final String KEY_IMAGE_BIG = "image_big";

    /**
     * Created for every load path so onDestroy can always recycle its bitmap.
     */
    private TouchImageView big;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);

        big = new TouchImageView(this);
        big.setBackgroundColor(Color.BLACK);

        Object imageBigTemp = getIntent().getSerializableExtra(KEY_IMAGE_BIG);

        if (imageBigTemp != null && imageBigTemp instanceof File) { // 从SD卡加载大图初始化界面

            big.setImageBitmap(AsyncImageManager.loadFromSdcard(((File) imageBigTemp).getPath()));
            setContentView(big);

        } else { // 从网络加载大图初始化界面

            // Anything other than a File in this extra is treated as a URL String or null.
            final String imageBig = (String) imageBigTemp;
            String image = getIntent().getStringExtra(KEY_IMAGE);

            if (imageBig != null && imageBig.length() > 0) { // 显示大图前寻找SD卡上是否已经存在

                // The cache file path is derived from the URL, and it is only consulted when an SD
                // card is present.
                File fileBig = new File(FileUtil.urlToFilename(imageBig));
                if (WeimiApplication.hasSdCard() && fileBig.exists()) {

                    big.setImageBitmap(AsyncImageManager.loadFromSdcard(fileBig.getPath()));
                    setContentView(big);

                    // A cached hit skips the small preview, the spinner and both downloads.
                    return; // 加载完毕，不需要后面的步骤了
                }
            }

            if (image == null || image.length() == 0) {
                image = imageBig;
            }

            // 关于小图的预览
            final ImageView small = new ImageView(this);
            // The small preview is the content view until the big image arrives.
            small.setBackgroundColor(Color.BLACK);
            setContentView(small);

            // 从网络加载小图
            AsyncImageManager.downloadAsync(small, image);

            // 加载大图时显示等待控件
            final int widthProgress = DipUtil.getIntDip(50);
            // The spinner is a square 50 dip wide, centred in the window.
            final ProgressBar progressBar = new ProgressBar(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthProgress, widthProgress);
            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);

            // Added to the decor view rather than the content view, so it survives the
            // setContentView swap and must be removed by hand.
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            if (decorView != null) {
                decorView.addView(progressBar);
            }

            // 从网络加载大图
            AsyncImageManager.downloadAsync(big, imageBig, new AsyncImageListener() {

                @Override
                public void onLoadBegin() {

                }

                // Clears the small preview's drawable, makes the loaded view the content and
                // removes the spinner from the decor view.
                @Override
                public void onLoadFinish(ImageView imageView, Bitmap bitmap) {
                    small.setImageDrawable(null);
                    setContentView(imageView);

                    imageView.setImageBitmap(bitmap);

                    ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                    if (decorView != null) {
                        decorView.removeView(progressBar);
                    }
                }
            }, false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
    }

    @Override
    protected void onDestroy() {
        // Frees the big bitmap; after this the view draws with the default path and ignores
        // touches.
        if (big != null) {
            big.receyle();
        }
        super.onDestroy();
    }

    /**
     * 图片预览控件，支持拖动和缩放，轻点关闭界面
     */
    private static final class TouchImageView extends ImageView {

        /**
         * The view's own image matrix, taken in setImageBitmap and drawn through in onDraw; null
         * before a bitmap is set and after receyle.
         */
        Matrix matrix;
        /**
         * Finger-down position, used both as the origin of the drag offset and for the tap test.
         */
        float x_down = 0;
        float y_down = 0;
        PointF mid = new PointF();

        /**
         * Distance between the two fingers when the second one touched; each move's scale is
         * measured against it.
         */
        float oldDist = 1f;

        /**
         * matrix1 holds the candidate transform for the current move; savedMatrix is the snapshot
         * taken when the gesture began.
         */
        Matrix matrix1 = new Matrix();
        Matrix savedMatrix = new Matrix();

        private static final int NONE = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        /**
         * NONE, DRAG or ZOOM; it picks how ACTION_MOVE is handled and gates the tap-to-close test.
         */
        int mode = NONE;
        boolean matrixCheck = false;

        /**
         * Screen size in pixels, the frame for the zoom and out-of-bounds limits in matrixCheck.
         */
        int widthScreen;
        int heightScreen;

        Bitmap bitmap;

        public TouchImageView(Activity activity) {
            super(activity);

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            widthScreen = dm.widthPixels;
            heightScreen = dm.heightPixels;
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // Without a matrix or a live bitmap, the normal ImageView drawing is used.
            if (matrix == null || bitmap == null || bitmap.isRecycled()) {
                super.onDraw(canvas);
                return;
            }

            canvas.save();

            canvas.drawBitmap(bitmap, matrix, null);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Touches are consumed but ignored until a bitmap is set.
            if (bitmap == null) {
                return true;
            }

            // Masking drops the pointer index, so a second finger matches ACTION_POINTER_DOWN
            // whichever index it gets.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = DRAG;
                    x_down = event.getX();
                    y_down = event.getY();
                    // Each move rebuilds from this snapshot with the total offset from the down
                    // point, so offsets do not pile up between events.
                    savedMatrix.set(matrix);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = ZOOM;
                    oldDist = spacing(event);
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == ZOOM) {
                        matrix1.set(savedMatrix);
                        float newDist = spacing(event);
                        // Example: fingers 200 px apart at the start and 300 px now give scale 1.5
                        // about their starting midpoint.
                        float scale = newDist / oldDist;
                        matrix1.postScale(scale, scale, mid.x, mid.y);

                        // The candidate is applied only when matrixCheck accepts it; a rejected
                        // step leaves the last accepted transform on screen.
                        matrixCheck = matrixCheck();
                        if (matrixCheck == false) {
                            matrix.set(matrix1);
                            invalidate();
                        }
                    } else if (mode == DRAG) {

                        matrix1.set(savedMatrix);
                        matrix1.postTranslate(event.getX() - x_down, event.getY() - y_down);

                        matrixCheck = matrixCheck();
                        if (matrixCheck == false) {
                            matrix.set(matrix1);
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    // Movement since finger-down; a drag that stays under 10 px on both axes and
                    // lasts under 150 ms counts as a tap.
                    final float xMoved = Math.abs(x_down - event.getX());
                    final float yMoved = Math.abs(y_down - event.getY());

                    // 轻点时关闭界面
                    if (mode == DRAG && xMoved < 10 && yMoved < 10
                            && event.getEventTime() - event.getDownTime() < 150) {

                        // The view's context is taken to be the hosting activity, which a tap
                        // closes.
                        Activity activity = (Activity) getContext();
                        activity.finish();

                        return true;
                    }

                    mode = NONE;

                    break;
                // Lifting either finger of a pinch ends the zoom; further moves are ignored until
                // a new ACTION_DOWN starts a drag.
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
            }
            return true;
        }

        /**
         * 记录位图和图片矩阵
         */
        @Override
        public void setImageBitmap(Bitmap bm) {
            // Keeping the bitmap here is what enables touches and custom drawing.
            bitmap = bm;
            super.setImageBitmap(bitmap);

            // The view's own image matrix is reused, so the starting transform is whatever
            // ImageView set up for the bitmap.
            matrix = getImageMatrix();
        }

        /**
         * 检查缩放比例是否超出限制或图片是否出界
         * 
         * @return 超出限制或出界时返回true
         */
        private boolean matrixCheck() {
            // The corners (0,0), (w,0), (0,h) and (w,h) of the bitmap are mapped through the
            // affine part of matrix1.
            float[] f = new float[9];
            matrix1.getValues(f);
            // 图片4个顶点的坐标
            float x1 = f[0] * 0 + f[1] * 0 + f[2];
            float y1 = f[3] * 0 + f[4] * 0 + f[5];
            float x2 = f[0] * bitmap.getWidth() + f[1] * 0 + f[2];
            float y2 = f[3] * bitmap.getWidth() + f[4] * 0 + f[5];
            float x3 = f[0] * 0 + f[1] * bitmap.getHeight() + f[2];
            float y3 = f[3] * 0 + f[4] * bitmap.getHeight() + f[5];
            float x4 = f[0] * bitmap.getWidth() + f[1] * bitmap.getHeight() + f[2];
            float y4 = f[3] * bitmap.getWidth() + f[4] * bitmap.getHeight() + f[5];
            // 图片现宽度
            float width = Math.abs(x1 - x2);
            // 图片现高度
            float height = Math.abs(y1 - y3);
            // 缩放比率判断
            if (width <= widthScreen / 3 && height <= heightScreen / 3) {
                // Too small: on a 1080x1920 screen, a width of at most 360 together with a height
                // of at most 640 is rejected.
                return true;
            }

            // Too large: rejected only when the width reaches three screen widths and the height
            // reaches three screen heights at once.
            if (width >= widthScreen * 3 && height >= heightScreen * 3) {
                return true;
            }
            // 出界判断
            if (x1 < widthScreen / 3 && x2 < widthScreen / 3 && x3 < widthScreen / 3 && x4 < widthScreen / 3 || x1 > widthScreen * 2 / 3
                    && x2 > widthScreen * 2 / 3 && x3 > widthScreen * 2 / 3 && x4 > widthScreen * 2 / 3
                    || y1 < heightScreen / 3 && y2 < heightScreen / 3 && y3 < heightScreen / 3 && y4 < heightScreen / 3
                    || y1 > heightScreen * 2 / 3 && y2 > heightScreen * 2 / 3 && y3 > heightScreen * 2 / 3
                    && y4 > heightScreen * 2 / 3) {
                // Out of bounds: all four corners lie left of one third of the screen width, right
                // of two thirds, above one third of the height, or below two thirds; on a
                // 1080-pixel-wide screen that is every x below 360 or every x above 720.
                return true;
            }
            return false;
        }

        /**
         * Straight-line distance between the first two pointers.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Midpoint of the first two pointers; it is the pivot for the pinch scale.
         */
        private void midPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * After this call onDraw falls back to the default drawing and onTouchEvent returns at
         * once, because the bitmap is null.
         */
        public void receyle() {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmap = null;
            mid = null;
            matrix = null;
            matrix1 = null;
            savedMatrix = null;

        }
    }
}
