/*
 * Lets the user paint strokes over a base picture and saves them as a blurred mask image. Touch
 * positions are mapped from view space into bitmap space, and each stroke is kept as a Path.
 * onDraw draws the base picture scaled from mRectBmp into the view, then clears an offscreen
 * bitmap, replays every stroke on it in translucent green and draws it over the base the same way.
 * setBaseDir, setBmpSize and setBase must run, and the view must be laid out, before drawing,
 * touches or saveToFile, because those steps use the bitmaps and rectangles these calls create.
 */
package zte.com.cn.camera.cinemagraph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.util.ArrayList;

import zte.com.cn.camera.R;
import zte.com.cn.camera.util.CameraLog;

public class CanvasMask extends ImageView {

    /**
     * Finished strokes in bitmap coordinates, in drawing order; undo removes from the end.
     */
    private ArrayList<Path> mPathList = new ArrayList<Path>();
    /**
     * The stroke in progress, non-null only between touchDown and touchUp.
     */
    private Path mPath;
    private Paint mPaint;
    private Bitmap mBaseImage;
    private Bitmap mCanvasImage;
    private Canvas mCanvas;
    private Rect mRectBmp;
    private Rect mRectDisp;
    private int mMarginX;
    private int mMarginY;
    private String baseDir = null;
    private float mScale = 0.9f;
    private boolean mPaintable;
    private String CLASS = "CanvasMask: ";

    public void setBaseDir(String inputDir) {
        baseDir = inputDir;
    }

    public CanvasMask(Context c) {
        this(c, null);
    }

    public CanvasMask(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public CanvasMask(Context c, AttributeSet attrs, int style) {
        super(c, attrs, style);
        setFocusable(true);
        mPaint = new Paint();
        mPaint.setColor(Color.argb(150, 0x00, 0x96, 0x00));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(45);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // DST_ATOP keeps the result alpha at the new stroke's alpha, so where strokes overlap on
        // the offscreen bitmap the opacity does not build up.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        mPaintable = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawBitmap(mBaseImage, mRectBmp, mRectDisp, null);

        // Clearing first makes removed strokes vanish, since every frame rebuilds the overlay from
        // mPathList and mPath.
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        for (int i = 0; i < mPathList.size(); i++) {
            Path path = mPathList.get(i);
            mCanvas.drawPath(path, mPaint);
        }

        if (mPath != null) {
            mCanvas.drawPath(mPath, mPaint);
        }

        canvas.drawBitmap(mCanvasImage, mRectBmp, mRectDisp, null);
    }

    /**
     * margin needs at least two elements, x then y. The source rectangle leaves out the margins on
     * each side, so width 1000 with margin 50 gives left 50 and right 950. Stroke width uses
     * integer division, so width 1000 gives 66.
     */
    public void setBmpSize(int width, int height, int[] margin) {
        DebugLog.d(getResources().getString(R.string.app_name), CLASS
                + "setBmpSize() : " + "width " + width + ", height " + height);
        mMarginX = margin[0];
        mMarginY = margin[1];
        mRectBmp = new Rect(mMarginX, mMarginY, width - mMarginX, height
                - mMarginY);
        mCanvasImage = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mCanvasImage);
        mPaint.setStrokeWidth(width / 15);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRectDisp = new Rect(0, 0, w, h);
    }

    public void touchDown(float x, float y) {
        DebugLog.d(getResources().getString(R.string.app_name), CLASS + "touchDown()");
        if (mPaintable) {
            // Scales the view position into the margin-trimmed bitmap area. With a view 1080 wide
            // and mRectBmp from 50 to 950, x = 540 becomes 540 / 1080 * 900 + 50 = 500. touchMove
            // and touchUp repeat this mapping.
            x = x / mRectDisp.right * (mRectBmp.right - mRectBmp.left) + mMarginX;
            y = y / mRectDisp.bottom * (mRectBmp.bottom - mRectBmp.top) + mMarginY;
            mPath = new Path();
            mPath.moveTo(x, y);
        }
    }

    public void touchMove(float x, float y) {
        DebugLog.d(getResources().getString(R.string.app_name), CLASS + "touchMove()");
        if (mPaintable) {
            x = x / mRectDisp.right * (mRectBmp.right - mRectBmp.left) + mMarginX;
            y = y / mRectDisp.bottom * (mRectBmp.bottom - mRectBmp.top) + mMarginY;
            // Needs an earlier touchDown while paintable, otherwise mPath is null.
            mPath.lineTo(x, y);
            invalidate();
        }
    }

    public void touchUp(float x, float y) {
        DebugLog.d(getResources().getString(R.string.app_name), CLASS + "touchUp()");
        if (mPaintable) {
            x = x / mRectDisp.right * (mRectBmp.right - mRectBmp.left) + mMarginX;
            y = y / mRectDisp.bottom * (mRectBmp.bottom - mRectBmp.top) + mMarginY;
            mPath.lineTo(x, y);
            mPathList.add(mPath);
            mPath = null;
            invalidate();
        }
    }

    /**
     * Drops the last finished stroke and any stroke in progress; with no finished strokes nothing
     * changes and there is no redraw.
     */
    public void undo() {
        if (mPathList.size() > 0) {
            mPathList.remove(mPathList.size() - 1);
            mPath = null;
            invalidate();
        }
    }

    public void erase() {
        mPathList.clear();
        mPath = null;
        invalidate();
    }

    public void setBase(int idx) {
        String filename_input = baseDir + getResources().getString(R.string.image_input)
                + String.format("%03d", idx) + ".jpg";
        CameraLog.v("jdoe ", "filename_input" + filename_input);
        // decodeFile returns null for a missing or unreadable file, and both onDraw and saveToFile
        // need a non-null base image.
        mBaseImage = BitmapFactory.decodeFile(filename_input);
    }

    public void setOffsetSize(int size) {
        // A size of 5 gives 1 - 10 / 100 = 0.9, the starting value.
        mScale = 1.0f - 2 * (float) size / 100.0f;
    }

    public boolean saveToFile() {
        // The mask is drawn with a blurred, opaque white paint. Afterwards the paint is restored
        // to its on-screen color and the mask filter is removed. Returns false if the mask file
        // could not be written in full.
        MaskFilter Blur1 = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        String filename;
        DebugLog.d(getResources().getString(R.string.app_name), CLASS + "saveToFile()");

        mPaint.setMaskFilter(Blur1);
        mPaint.setColor(Color.WHITE);

        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        for (int i = 0; i < mPathList.size(); i++) {
            Path path = mPathList.get(i);
            mCanvas.drawPath(path, mPaint);
        }
        if (mPath != null) {
            mCanvas.drawPath(mPath, mPaint);
        }
        Paint paint=new Paint();
        paint.setColor(Color.BLACK);
        // Four black bands, each the margin plus 5 pixels, frame the mask and are sized from the
        // base image. For a 1000 x 800 base with margins 50 and 40, the bands cover rows 0 to 45
        // and 755 to 800, and columns 0 to 55 and 945 to 1000.
        Rect rect = new Rect(0, 0, mBaseImage.getWidth(), mMarginY + 5);
        mCanvas.drawRect(rect, paint);
        rect.set(0, mBaseImage.getHeight() - mMarginY - 5, mBaseImage.getWidth(),
                mBaseImage.getHeight());
        mCanvas.drawRect(rect, paint);
        rect.set(0, mMarginY, mMarginX + 5, mBaseImage.getHeight() - mMarginY);
        mCanvas.drawRect(rect, paint);
        rect.set(mBaseImage.getWidth() - mMarginX - 5, mMarginY,
                mBaseImage.getWidth(), mBaseImage.getHeight() - mMarginY);
        mCanvas.drawRect(rect, paint);
        mPaint.setColor(Color.argb(150, 0x00, 0x96, 0x00));
        mPaint.setMaskFilter(null);
        filename = baseDir + getResources().getString(R.string.image_mask) + ".jpg";
        try (FileOutputStream out = new FileOutputStream(filename)) {
            boolean saved = mCanvasImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return saved;
        } catch (Exception e) {
            Log.e(getResources().getString(R.string.app_name), CLASS
                    + "saveToFile():failed to save mask");
            return false;
        }
    }

    private boolean sdcardWriteReady() {
        // True only in the MEDIA_MOUNTED state.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    public void setPaintable(boolean paintable) {
        mPaintable = paintable;
    }
}
