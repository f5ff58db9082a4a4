/*
 * Stand-in for the vendor's panorama engine, which is not available to this build. It keeps the
 * calls the panorama screens make and does the stitching in plain Java:
 * - Motion: each NV21 preview frame is matched against the last frame that was used, on a
 *   downscaled copy of the luma: a search on a coarse level (near the predicted shift while
 *   tracking, over the whole range when lost), then refinement on the small level and, for a frame
 *   that is used, on the full one. The match is a pure translation; the gyroscope matrix from
 *   setAngleMatrix (when there is one) tells how far the camera has turned.
 * - Mosaic: used frames are pasted into one NV21 canvas at their estimated positions. Each 2x2
 *   block keeps the frame whose edge is farthest away, so seams fall inside the overlaps.
 * The GL renderer calls are empty.
 */
package com.jalravik.app.quickpanorama;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MorphoImageStitcher {
    private static final String TAG = "MorphoImageStitcher";

    public static class PanoramaInitParam {
        /** 0 stitches camera frames, 1 only decodes a saved panorama for viewing. */
        public int mode;
        public int render_mode;
        /** Angle across the frame diagonal, as MainApp computes it. */
        public double input_angle_of_view_degree;
        public int input_width;
        public int input_height;
        public int use_still_capture;
        public int still_width;
        public int still_height;
        public double still_angle_of_view_degree;
        public String format;
        public int alpha_blending_image_frame;
        public int fix_current_image;
        public int blink_preview_mode;
    }

    private static final int ERROR_PARAM = 0x80000001;
    private static final int ERROR_STATE = 0x80000002;
    private static final int ERROR_MEMORY = 0x80000004;
    private static final int ERROR_IO = 0x80000008;

    /** attach status codes, as QuickPanoramaApp reads them. */
    public static final int STATUS_OK = 0;
    public static final int STATUS_OUT_OF_MEMORY = 1;
    public static final int STATUS_ANGLE_DONE = 2;
    public static final int STATUS_TOO_FAST = 6;
    public static final int STATUS_TOO_FAR = 7;

    private static final int SESSION_NONE = 0;
    private static final int SESSION_PREVIEW = 1;
    private static final int SESSION_PROCESS = 2;
    private static final int SESSION_ENDED = 3;

    /** Width of the small luma copy that motion is searched on; the coarse level is 4x smaller. */
    private static final int SMALL_WIDTH = 160;
    private static final int COARSE = 4;
    /** The search covers shifts up to this part of the frame, so overlaps of 40% still match. */
    private static final double SEARCH_RATIO = 0.6;
    /** While tracking, the coarse search stays within this part of the frame of the prediction. */
    private static final double TRACK_RATIO = 0.25;
    /** A shift from the last used frame beyond this part of the frame is too far (status 7). */
    private static final double FAR_RATIO = 0.5;
    /** Drift across the pan direction beyond this part of the frame is too far as well. */
    private static final double DRIFT_RATIO = 1.0 / 3.0;
    /** A move beyond this part of the frame between two frames is too fast (status 6). */
    private static final double FAST_RATIO = 0.15;
    /** Match acceptance, in mean absolute luma difference on the coarse level. */
    private static final double MAX_COST = 30.0;
    private static final double MIN_CONTRAST = 3.0;
    /** The best match must beat the best one more than 2 coarse pixels away by this ratio. */
    private static final double DISTINCT_RATIO = 0.6;
    /** Cost added per coarse pixel of distance from the predicted shift. */
    private static final double PRIOR_WEIGHT = 0.15;
    /** The gyroscope estimate counts with this weight, which leaves room for a wrong angle of view. */
    private static final double GYRO_WEIGHT = 0.75;
    private static final long MAX_HEAP_BYTES = 32L << 20;

    /** The instance created last and not finished yet; null means isFinished(). */
    private static MorphoImageStitcher sLive;

    private int mMode = -1;
    private int mWidth, mHeight;
    private int mFactor, mSmallW, mSmallH, mCoarseW, mCoarseH;
    private double mFocalPx, mFullX, mFullY;
    private long mMaxBytes;
    private int mMotionlessThres = 2000;
    private int mUseThres = 3;
    private int mSession = SESSION_NONE;

    // Tracking against the reference (the last used frame), in full-frame pixels.
    private byte[] mRefLuma, mRefSmall, mRefCoarse;
    private int mRefX, mRefY;
    private double mPrevX, mPrevY, mVelX, mVelY;
    private int mLost;
    private int mUsedCount;
    private int mAxis = -1;
    private int mDoneStatus;
    private final double[] mMatrix = new double[9];
    private final double[] mRefMatrix = new double[9];
    private boolean mHasMatrix, mRefHasMatrix;

    // Mosaic: NV21 canvas whose pixel (0,0) is world (mOx, mOy); mWeight holds one byte per 2x2
    // block, 0 where nothing was pasted. mMinX..mMaxY is the extent of the pasted frames.
    private byte[] mCanvas, mWeight;
    private int mOx, mOy, mCw, mCh;
    private int mMinX, mMinY, mMaxX, mMaxY;
    private final ArrayList<int[]> mRects = new ArrayList<int[]>();

    private double mLastRawCost, mLastMeanCost, mLastSecondCost;
    private double[] mCosts = new double[0];

    public MorphoImageStitcher() {
        sLive = this;
    }

    public static String getVersion() {
        return "1.0.0-java";
    }

    public static boolean isFinished() {
        return sLive == null;
    }

    public int finish() {
        mCanvas = null;
        mWeight = null;
        mRefLuma = mRefSmall = mRefCoarse = null;
        mRects.clear();
        mSession = SESSION_NONE;
        mMode = -1;
        if (sLive == this) {
            sLive = null;
        }
        return 0;
    }

    /** out[0] is the heap the mosaic may use, in KiB (initialize) or the size of the decoded picture. */
    public int initialize(PanoramaInitParam param, int[] out) {
        if (param == null) {
            return ERROR_PARAM;
        }
        sLive = this;
        mMode = param.mode;
        if (param.mode != 0) {
            mWidth = Math.max(param.input_width, 0);
            mHeight = Math.max(param.input_height, 0);
            if (out != null) out[0] = (int) ((3L * mWidth * mHeight + 1023) / 1024);
            return 0;
        }
        int w = param.input_width, h = param.input_height;
        if (w < 16 || h < 16 || (w & 1) != 0 || (h & 1) != 0) {
            mMode = -1;
            return ERROR_PARAM;
        }
        mWidth = w;
        mHeight = h;
        mFactor = Math.max(1, Math.round(w / (float) SMALL_WIDTH));
        mSmallW = w / mFactor;
        mSmallH = h / mFactor;
        mCoarseW = Math.max(1, mSmallW / COARSE);
        mCoarseH = Math.max(1, mSmallH / COARSE);
        double aov = param.input_angle_of_view_degree;
        if (!(aov > 1.0 && aov < 179.0)) aov = 60.0;
        mFocalPx = Math.hypot(w, h) / 2.0 / Math.tan(Math.toRadians(aov / 2.0));
        mFullX = w * 360.0 / Math.toDegrees(2.0 * Math.atan(w / 2.0 / mFocalPx));
        mFullY = h * 360.0 / Math.toDegrees(2.0 * Math.atan(h / 2.0 / mFocalPx));
        mMaxBytes = Math.min(MAX_HEAP_BYTES, Runtime.getRuntime().maxMemory() / 4);
        if (out != null) out[0] = (int) (mMaxBytes / 1024);
        mSession = SESSION_NONE;
        return 0;
    }

    public int setBlockSize(int size) {
        return 0;
    }

    public int setProjectionType(int type) {
        return 0;
    }

    public int setGuideType(int type) {
        return 0;
    }

    /** Per-frame move, in 1/32768 of the frame, under which a frame counts as steady. */
    public int setMotionlessThreshold(int thres) {
        if (thres < 0) return ERROR_PARAM;
        mMotionlessThres = thres;
        return 0;
    }

    /** A frame is used automatically once it moved thres/10 of the frame (0.05 .. 0.45). */
    public int setUseThreshold(int thres) {
        if (thres < 0) return ERROR_PARAM;
        mUseThres = thres;
        return 0;
    }

    public int setUseSensorAssist(int kind, int on) {
        return 0;
    }

    /** mode 1 starts a preview session (nothing is stitched), 0 a capture. Both drop the mosaic. */
    public int start(int mode) {
        if (mMode != 0) return ERROR_STATE;
        if (mode != 0 && mode != 1) return ERROR_PARAM;
        mCanvas = null;
        mWeight = null;
        mRects.clear();
        mRefLuma = mRefSmall = mRefCoarse = null;
        mUsedCount = 0;
        mDoneStatus = 0;
        mAxis = -1;
        mLost = 0;
        mPrevX = mPrevY = mVelX = mVelY = 0;
        mHasMatrix = mRefHasMatrix = false;
        mSession = (mode == 0) ? SESSION_PROCESS : SESSION_PREVIEW;
        return 0;
    }

    /** Closes the session; the mosaic stays readable until the next start or finish. */
    public int end() {
        if (mSession == SESSION_NONE) return ERROR_STATE;
        mSession = SESSION_ENDED;
        return 0;
    }

    public int setAngleMatrix(double[] matrix, int kind) {
        if (matrix == null || matrix.length < 9) return ERROR_PARAM;
        System.arraycopy(matrix, 0, mMatrix, 0, 9);
        mHasMatrix = true;
        return 0;
    }

    /**
     * useImage: 1 use this frame, 0 use it when it moved far enough, -1 only track it.
     * index[0] is the frame's number in the mosaic, or -1 when it was not used.
     */
    public int attach(byte[] frame, int useImage, int[] index, int[] status) {
        if (index != null) index[0] = -1;
        if (status != null) status[0] = STATUS_OK;
        if (mMode != 0 || mSession == SESSION_NONE || mSession == SESSION_ENDED) return ERROR_STATE;
        if (frame == null || frame.length < mWidth * mHeight * 3 / 2) return ERROR_PARAM;
        if (mSession != SESSION_PROCESS) return 0;
        if (mDoneStatus != 0) {
            if (status != null) status[0] = mDoneStatus;
            return 0;
        }
        byte[] small = downscale(frame, mWidth, mHeight, mFactor, mSmallW, mSmallH);
        byte[] coarse = downscale(small, mSmallW, mSmallH, COARSE, mCoarseW, mCoarseH);
        int st = STATUS_OK;
        boolean use;
        double relX = 0, relY = 0;

        if (mUsedCount == 0) {
            use = useImage >= 0;
        } else {
            // Coarse search: near the predicted shift while tracking, over the whole range when
            // lost. The prior pulls ties towards the prediction.
            double predX = mPrevX + mVelX, predY = mPrevY + mVelY;
            int cs = mFactor * COARSE;
            int rx = (int) (SEARCH_RATIO * mCoarseW), ry = (int) (SEARCH_RATIO * mCoarseH);
            int xlo = -rx, xhi = rx, ylo = -ry, yhi = ry;
            if (mLost == 0) {
                int tx = (int) Math.ceil(TRACK_RATIO * mCoarseW), ty = (int) Math.ceil(TRACK_RATIO * mCoarseH);
                int pcx = (int) Math.round(predX / cs), pcy = (int) Math.round(predY / cs);
                xlo = Math.max(xlo, pcx - tx);
                xhi = Math.min(xhi, pcx + tx);
                ylo = Math.max(ylo, pcy - ty);
                yhi = Math.min(yhi, pcy + ty);
            }
            int[] best = new int[2];
            double cost = search(mRefCoarse, coarse, mCoarseW, mCoarseH, xlo, xhi, ylo, yhi, 1,
                    predX / cs, predY / cs, mLost > 0 ? 0.0 : PRIOR_WEIGHT, best);
            boolean reliable = cost >= 0 && mLastRawCost <= MAX_COST
                    && mLastMeanCost >= MIN_CONTRAST
                    && mLastRawCost <= DISTINCT_RATIO * mLastSecondCost;
            if (reliable) {
                int sx = best[0] * COARSE, sy = best[1] * COARSE;
                search(mRefSmall, small, mSmallW, mSmallH, sx - COARSE + 1, sx + COARSE - 1,
                        sy - COARSE + 1, sy + COARSE - 1, 2, 0, 0, 0.0, best);
                relX = best[0] * mFactor;
                relY = best[1] * mFactor;
            }
            double gyroFar = GYRO_WEIGHT * gyroShift() / (mAxis == 1 ? mHeight : mWidth);

            if (!reliable) {
                // Lost: carry on with the predicted position to tell too fast from too far.
                mPrevX = predX;
                mPrevY = predY;
                mLost++;
                double far = Math.max(Math.abs(predX) / mWidth, Math.abs(predY) / mHeight);
                st = (far > FAR_RATIO || gyroFar > FAR_RATIO) ? STATUS_TOO_FAR : STATUS_TOO_FAST;
                use = false;
            } else {
                // Right after being lost the previous position is a guess: no speed for this frame.
                boolean found = mLost > 0;
                double speed = found ? 0.0 : Math.max(Math.abs(relX - mPrevX) / mWidth,
                        Math.abs(relY - mPrevY) / mHeight);
                double far = Math.max(Math.abs(relX) / mWidth, Math.abs(relY) / mHeight);
                double moved = (mAxis < 0) ? far
                        : (mAxis == 0 ? Math.abs(relX) / mWidth : Math.abs(relY) / mHeight);
                double drift = (mAxis < 0) ? 0.0
                        : (mAxis == 0 ? Math.abs(mRefY + relY) / mHeight
                                : Math.abs(mRefX + relX) / mWidth);
                mVelX = found ? 0.0 : relX - mPrevX;
                mVelY = found ? 0.0 : relY - mPrevY;
                mPrevX = relX;
                mPrevY = relY;
                mLost = 0;
                if (Math.max(far, gyroFar) > FAR_RATIO || drift > DRIFT_RATIO) {
                    st = STATUS_TOO_FAR;
                    use = false;
                } else if (speed > FAST_RATIO) {
                    st = STATUS_TOO_FAST;
                    use = false;
                } else if (useImage != 0 || found) {
                    use = useImage > 0;
                } else {
                    // Use a steady frame once it moved far enough, and any frame halfway to too far.
                    double useRatio = Math.min(Math.max(mUseThres / 10.0, 0.05), 0.45);
                    boolean steady = speed * 32768.0 <= mMotionlessThres;
                    use = moved >= useRatio && (steady || moved >= (useRatio + FAR_RATIO) / 2);
                }
            }
        }

        if (use) {
            // World position of the frame; it is pasted at the nearest even one (NV21 chroma).
            int x = 0, y = 0;
            if (mUsedCount > 0) {
                int[] best = new int[2];
                int r = mFactor / 2 + 1, sx = (int) relX, sy = (int) relY;
                search(mRefLuma, frame, mWidth, mHeight, sx - r, sx + r, sy - r, sy + r,
                        Math.max(2, mFactor / 2), 0, 0, 0.0, best);
                x = mRefX + best[0];
                y = mRefY + best[1];
            }
            if (!paste(frame, Math.round(x / 2.0f) * 2, Math.round(y / 2.0f) * 2)) {
                mDoneStatus = STATUS_OUT_OF_MEMORY;
                st = STATUS_OUT_OF_MEMORY;
            } else {
                if (index != null) index[0] = mUsedCount;
                mUsedCount++;
                mRefLuma = Arrays.copyOf(frame, mWidth * mHeight);
                mRefSmall = small;
                mRefCoarse = coarse;
                mRefX = x;
                mRefY = y;
                mPrevX = mPrevY = 0;
                mRefHasMatrix = mHasMatrix;
                System.arraycopy(mMatrix, 0, mRefMatrix, 0, 9);
                if (mAxis < 0 && mUsedCount >= 2) {
                    mAxis = (Math.abs(x) / (double) mWidth >= Math.abs(y) / (double) mHeight) ? 0 : 1;
                }
                if (mAxis >= 0 && (mAxis == 0 ? mMaxX - mMinX >= mFullX : mMaxY - mMinY >= mFullY)) {
                    mDoneStatus = STATUS_ANGLE_DONE;
                    st = STATUS_ANGLE_DONE;
                }
            }
        }
        if (status != null) status[0] = st;
        return 0;
    }

    /** Pixels the camera turned since the reference frame, from the gyroscope; 0 without one. */
    private double gyroShift() {
        if (!mHasMatrix || !mRefHasMatrix) return 0.0;
        double[] a = mRefMatrix, b = mMatrix;
        double[] r = new double[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i * 3 + j] = a[i] * b[j] + a[3 + i] * b[3 + j] + a[6 + i] * b[6 + j];
            }
        }
        // The sine of the turn about the two axes across the view; the z axis is the optical one.
        double sx = (r[7] - r[5]) / 2.0, sy = (r[2] - r[6]) / 2.0;
        double s = Math.min(Math.sqrt(sx * sx + sy * sy), 0.99);
        return mFocalPx * Math.tan(Math.asin(s));
    }

    /** Box average of the luma of src (w x h) by factor f into a dw x dh picture. */
    private static byte[] downscale(byte[] src, int w, int h, int f, int dw, int dh) {
        byte[] dst = new byte[dw * dh];
        int n = f * f;
        for (int y = 0; y < dh; y++) {
            for (int x = 0; x < dw; x++) {
                int sum = 0;
                for (int j = 0; j < f; j++) {
                    int o = (y * f + j) * w + x * f;
                    for (int i = 0; i < f; i++) sum += src[o + i] & 0xff;
                }
                dst[y * dw + x] = (byte) (sum / n);
            }
        }
        return dst;
    }

    /**
     * Mean absolute difference of ref(x+dx, y+dy) and cur(x, y) over their overlap, sampled every
     * step pixels, after taking out the mean difference (exposure may change while panning);
     * -1 when the overlap is under 16% of the picture.
     */
    private static double cost(byte[] ref, byte[] cur, int w, int h, int dx, int dy, int step) {
        int x0 = Math.max(0, -dx), x1 = Math.min(w, w - dx);
        int y0 = Math.max(0, -dy), y1 = Math.min(h, h - dy);
        if ((x1 - x0) * (y1 - y0) * 100L < 16L * w * h) return -1;
        long diff = 0;
        int count = 0;
        for (int y = y0; y < y1; y += step) {
            int co = y * w, ro = (y + dy) * w + dx;
            for (int x = x0; x < x1; x += step) {
                diff += (ref[ro + x] & 0xff) - (cur[co + x] & 0xff);
            }
            count += (x1 - x0 + step - 1) / step;
        }
        if (count == 0) return -1;
        int offset = (int) (diff / count);
        long sum = 0;
        for (int y = y0; y < y1; y += step) {
            int co = y * w, ro = (y + dy) * w + dx;
            for (int x = x0; x < x1; x += step) {
                int d = (ref[ro + x] & 0xff) - (cur[co + x] & 0xff) - offset;
                sum += d < 0 ? -d : d;
            }
        }
        return (double) sum / count;
    }

    /**
     * Searches shifts xlo..xhi, ylo..yhi, with prior * distance to (px, py) added to the cost.
     * Leaves the winner in out, its plain cost in mLastRawCost, the mean of all plain costs in
     * mLastMeanCost and the lowest plain cost more than 2 steps from the winner in
     * mLastSecondCost; returns the winner's cost with the prior, or -1 when none fits.
     */
    private double search(byte[] ref, byte[] cur, int w, int h, int xlo, int xhi, int ylo, int yhi,
            int step, double px, double py, double prior, int[] out) {
        int sw = Math.max(xhi - xlo + 1, 0), sh = Math.max(yhi - ylo + 1, 0);
        if (mCosts.length < sw * sh) mCosts = new double[sw * sh];
        double best = -1, bestRaw = -1, total = 0;
        int n = 0;
        for (int j = 0; j < sh; j++) {
            for (int i = 0; i < sw; i++) {
                int dx = xlo + i, dy = ylo + j;
                double c = cost(ref, cur, w, h, dx, dy, step);
                mCosts[j * sw + i] = c;
                if (c < 0) continue;
                total += c;
                n++;
                double pc = c + prior * (Math.abs(dx - px) + Math.abs(dy - py));
                if (best < 0 || pc < best) {
                    best = pc;
                    bestRaw = c;
                    out[0] = dx;
                    out[1] = dy;
                }
            }
        }
        double second = Double.MAX_VALUE;
        for (int j = 0; j < sh; j++) {
            for (int i = 0; i < sw; i++) {
                double c = mCosts[j * sw + i];
                if (c >= 0 && c < second && (Math.abs(xlo + i - out[0]) > 2
                        || Math.abs(ylo + j - out[1]) > 2)) {
                    second = c;
                }
            }
        }
        mLastRawCost = bestRaw;
        mLastMeanCost = n > 0 ? total / n : 0;
        mLastSecondCost = second;
        return best;
    }

    /** Pastes an NV21 frame at world (x, y), both even; false when the heap budget is exceeded. */
    private boolean paste(byte[] frame, int x, int y) {
        int w = mWidth, h = mHeight;
        boolean first = mRects.isEmpty();
        int minX = first ? x : Math.min(mMinX, x), minY = first ? y : Math.min(mMinY, y);
        int maxX = first ? x + w : Math.max(mMaxX, x + w), maxY = first ? y + h : Math.max(mMaxY, y + h);
        if (mCanvas == null || minX < mOx || minY < mOy || maxX > mOx + mCw || maxY > mOy + mCh) {
            // Grow with room for about half a frame more on each side, if the budget allows.
            int mx = (w / 4) * 2, my = (h / 4) * 2;
            if (!allocate(minX - mx, minY - my, maxX + mx, maxY + my)
                    && !allocate(minX, minY, maxX, maxY)) {
                return false;
            }
        }
        mMinX = minX;
        mMinY = minY;
        mMaxX = maxX;
        mMaxY = maxY;
        mRects.add(new int[] {x, y, x + w, y + h});

        int cw = mCw, uvBase = mCw * mCh, bw = w / 2, bh = h / 2;
        int px = x - mOx, py = y - mOy;
        for (int by = 0; by < bh; by++) {
            int ey = Math.min(by + 1, bh - by);
            int wrow = ((py >> 1) + by) * (cw >> 1) + (px >> 1);
            for (int bx = 0; bx < bw; bx++) {
                int e = Math.min(Math.min(bx + 1, bw - bx), Math.min(ey, 255));
                if (e <= (mWeight[wrow + bx] & 0xff)) continue;
                mWeight[wrow + bx] = (byte) e;
                int s = (by * 2) * w + bx * 2, d = (py + by * 2) * cw + px + bx * 2;
                mCanvas[d] = frame[s];
                mCanvas[d + 1] = frame[s + 1];
                mCanvas[d + cw] = frame[s + w];
                mCanvas[d + cw + 1] = frame[s + w + 1];
                int su = w * h + by * w + bx * 2, du = uvBase + ((py >> 1) + by) * cw + px + bx * 2;
                mCanvas[du] = frame[su];
                mCanvas[du + 1] = frame[su + 1];
            }
        }
        return true;
    }

    /** Makes a canvas covering world x0..x1, y0..y1 (even) that keeps the old content. */
    private boolean allocate(int x0, int y0, int x1, int y1) {
        int cw = x1 - x0, ch = y1 - y0;
        long bytes = (long) cw * ch * 3 / 2 + (long) cw * ch / 4;
        if (bytes + refBytes() > mMaxBytes) return false;
        byte[] canvas, weight;
        try {
            canvas = new byte[(int) ((long) cw * ch * 3 / 2)];
            weight = new byte[cw * ch / 4];
        } catch (OutOfMemoryError e) {
            return false;
        }
        Arrays.fill(canvas, 0, cw * ch, (byte) 16);
        Arrays.fill(canvas, cw * ch, canvas.length, (byte) 128);
        if (mCanvas != null && !mRects.isEmpty()) {
            // Only the pasted extent holds anything, and it lies inside both canvases.
            int n = mMaxX - mMinX;
            int sx = mMinX - mOx, dx = mMinX - x0;
            for (int y = mMinY; y < mMaxY; y++) {
                System.arraycopy(mCanvas, (y - mOy) * mCw + sx, canvas, (y - y0) * cw + dx, n);
            }
            for (int y = mMinY / 2; y < mMaxY / 2; y++) {
                System.arraycopy(mCanvas, mCw * mCh + (y - mOy / 2) * mCw + sx,
                        canvas, cw * ch + (y - y0 / 2) * cw + dx, n);
                System.arraycopy(mWeight, (y - mOy / 2) * (mCw / 2) + sx / 2,
                        weight, (y - y0 / 2) * (cw / 2) + dx / 2, n / 2);
            }
        }
        mCanvas = canvas;
        mWeight = weight;
        mOx = x0;
        mOy = y0;
        mCw = cw;
        mCh = ch;
        return true;
    }

    private long refBytes() {
        return (long) mWidth * mHeight + (long) mSmallW * mSmallH + (long) mCoarseW * mCoarseH;
    }

    /** out[0]: KiB held by the mosaic and the reference frame (initialize reports the maximum). */
    public int getUsedHeapSize(int[] out) {
        if (out == null) return ERROR_PARAM;
        long bytes = 0;
        if (mCanvas != null) bytes += mCanvas.length + mWeight.length;
        if (mRefLuma != null) bytes += refBytes();
        out[0] = (int) ((bytes + 1023) / 1024);
        return 0;
    }

    /** Extent of the mosaic; its top left is (0, 0). */
    public int getBoundingRect(Rect out) {
        if (out == null) return ERROR_PARAM;
        if (mRects.isEmpty()) {
            out.set(0, 0, 0, 0);
            return ERROR_STATE;
        }
        out.set(0, 0, mMaxX - mMinX, mMaxY - mMinY);
        return 0;
    }

    /** The largest rectangle that the used frames cover without gaps, in bounding-rect terms. */
    public int getClippingRect(Rect out) {
        if (out == null) return ERROR_PARAM;
        out.set(0, 0, 0, 0);
        int n = mRects.size();
        if (n == 0) return ERROR_STATE;
        // Grid over all frame edges: each cell is either covered or not.
        int[] xs = new int[2 * n], ys = new int[2 * n];
        for (int i = 0; i < n; i++) {
            int[] r = mRects.get(i);
            xs[2 * i] = r[0];
            xs[2 * i + 1] = r[2];
            ys[2 * i] = r[1];
            ys[2 * i + 1] = r[3];
        }
        xs = unique(xs);
        ys = unique(ys);
        int nx = xs.length - 1, ny = ys.length - 1;
        boolean[] cov = new boolean[nx * ny];
        for (int[] r : mRects) {
            int c0 = Arrays.binarySearch(xs, r[0]), c1 = Arrays.binarySearch(xs, r[2]);
            int r0 = Arrays.binarySearch(ys, r[1]), r1 = Arrays.binarySearch(ys, r[3]);
            for (int c = c0; c < c1; c++) {
                for (int j = r0; j < r1; j++) cov[j * nx + c] = true;
            }
        }
        // Largest rectangle under a histogram, row by row, with cell widths and heights.
        int[] hgt = new int[nx];
        int[] stack = new int[nx + 1];
        long bestArea = 0;
        for (int j = 0; j < ny; j++) {
            int bottom = ys[j + 1];
            for (int c = 0; c < nx; c++) {
                hgt[c] = cov[j * nx + c] ? hgt[c] + (ys[j + 1] - ys[j]) : 0;
            }
            int sp = 0;
            for (int c = 0; c <= nx; c++) {
                int cur = c < nx ? hgt[c] : 0;
                while (sp > 0 && hgt[stack[sp - 1]] >= cur) {
                    int top = stack[--sp];
                    int left = sp > 0 ? stack[sp - 1] + 1 : 0;
                    long area = (long) hgt[top] * (xs[c] - xs[left]);
                    if (area > bestArea) {
                        bestArea = area;
                        out.set(xs[left] - mMinX, bottom - hgt[top] - mMinY, xs[c] - mMinX, bottom - mMinY);
                    }
                }
                stack[sp++] = c;
            }
        }
        return 0;
    }

    private static int[] unique(int[] a) {
        Arrays.sort(a);
        int n = 0;
        for (int i = 0; i < a.length; i++) {
            if (n == 0 || a[i] != a[n - 1]) a[n++] = a[i];
        }
        return Arrays.copyOf(a, n);
    }

    /** Writes rect (in bounding-rect terms) of the mosaic as a JPEG; outSize[0] is the file size. */
    public int saveOutputJpeg(String path, Rect rect, int exifOrientation, int[] outSize) {
        if (path == null || rect == null || mCanvas == null || mRects.isEmpty()) return ERROR_STATE;
        if (rect.left < 0 || rect.top < 0 || rect.right > mMaxX - mMinX || rect.bottom > mMaxY - mMinY
                || rect.width() <= 0 || rect.height() <= 0) {
            return ERROR_PARAM;
        }
        Bitmap bmp = toBitmap(mCanvas, mCw, mCh, rect.left + mMinX - mOx, rect.top + mMinY - mOy,
                rect.width(), rect.height());
        if (bmp == null) return ERROR_MEMORY;
        long size = writeJpeg(bmp, path, exifOrientation);
        if (size < 0) return ERROR_IO;
        if (outSize != null) outSize[0] = (int) size;
        return 0;
    }

    /** Writes one NV21 frame as a JPEG. */
    public int saveJpeg(String path, byte[] frame, String format, int width, int height,
            int exifOrientation) {
        if (path == null || frame == null || width <= 0 || height <= 0
                || frame.length < width * height * 3 / 2) {
            return ERROR_PARAM;
        }
        Bitmap bmp = toBitmap(frame, width, height, 0, 0, width, height);
        if (bmp == null) return ERROR_MEMORY;
        return writeJpeg(bmp, path, exifOrientation) < 0 ? ERROR_IO : 0;
    }

    /** ARGB copy of the w x h area at (x0, y0) of an NV21 picture of size sw x sh. */
    private static Bitmap toBitmap(byte[] src, int sw, int sh, int x0, int y0, int w, int h) {
        Bitmap bmp;
        try {
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        int[] row = new int[w];
        int uvBase = sw * sh;
        for (int y = 0; y < h; y++) {
            int sy = y0 + y;
            for (int x = 0; x < w; x++) {
                int sx = x0 + x;
                int uv = uvBase + (sy >> 1) * sw + (sx & ~1);
                row[x] = yuvToArgb(src[sy * sw + sx] & 0xff, src[uv + 1] & 0xff, src[uv] & 0xff);
            }
            bmp.setPixels(row, 0, w, 0, y, w, 1);
        }
        return bmp;
    }

    /** BT.601 video-range YUV to opaque ARGB. */
    private static int yuvToArgb(int y, int u, int v) {
        int c = Math.max(y - 16, 0) * 1192;
        u -= 128;
        v -= 128;
        int r = clamp((c + 1634 * v) >> 10);
        int g = clamp((c - 833 * v - 400 * u) >> 10);
        int b = clamp((c + 2066 * u) >> 10);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /** Compresses bmp to path and tags the EXIF orientation; returns the file size or -1. */
    private static long writeJpeg(Bitmap bmp, String path, int exifOrientation) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 95, fos)) return -1;
        } catch (IOException e) {
            Log.e(TAG, "writeJpeg " + path + ": " + e);
            return -1;
        } finally {
            bmp.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    return -1;
                }
            }
        }
        if (exifOrientation > 1 && exifOrientation <= 8) {
            try {
                ExifInterface exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(exifOrientation));
                exif.saveAttributes();
            } catch (IOException e) {
                Log.w(TAG, "orientation not written to " + path + ": " + e);
            }
        }
        return new File(path).length();
    }

    /**
     * Fills out with a w x h YVU420SP picture: the mosaic fitted in, with the current frame's
     * outline, or the given frame itself before anything was stitched.
     */
    public int getPreviewImage(int w, int h, byte[] out, byte[] frame) {
        if (w < 2 || h < 2 || (w & 1) != 0 || (h & 1) != 0 || out == null || out.length < w * h * 3 / 2) {
            return ERROR_PARAM;
        }
        Arrays.fill(out, 0, w * h, (byte) 16);
        Arrays.fill(out, w * h, w * h * 3 / 2, (byte) 128);
        boolean mosaic = mCanvas != null && !mRects.isEmpty();
        if (!mosaic && (frame == null || mWidth <= 0 || frame.length < mWidth * mHeight * 3 / 2)) {
            return 0;
        }
        byte[] src = mosaic ? mCanvas : frame;
        int sw = mosaic ? mCw : mWidth, sh = mosaic ? mCh : mHeight;
        int rx = mosaic ? mMinX - mOx : 0, ry = mosaic ? mMinY - mOy : 0;
        int rw = mosaic ? mMaxX - mMinX : mWidth, rh = mosaic ? mMaxY - mMinY : mHeight;
        int dw = w, dh = (int) ((long) rh * w / rw);
        if (dh > h) {
            dh = h;
            dw = (int) ((long) rw * h / rh);
        }
        dw = Math.max(2, dw & ~1);
        dh = Math.max(2, dh & ~1);
        int ox = ((w - dw) / 2) & ~1, oy = ((h - dh) / 2) & ~1;
        for (int y = 0; y < dh; y++) {
            int sy = ry + (int) ((long) y * rh / dh);
            for (int x = 0; x < dw; x++) {
                int sx = rx + (int) ((long) x * rw / dw);
                out[(oy + y) * w + ox + x] = src[sy * sw + sx];
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int su = sw * sh + (sy >> 1) * sw + (sx & ~1);
                    int du = w * h + ((oy + y) >> 1) * w + ox + x;
                    out[du] = src[su];
                    out[du + 1] = src[su + 1];
                }
            }
        }
        if (mosaic && mSession == SESSION_PROCESS && mLost == 0) {
            // Outline of where the camera points now.
            int x0 = (int) ((mRefX + mPrevX - mMinX) * dw / rw) + ox;
            int y0 = (int) ((mRefY + mPrevY - mMinY) * dh / rh) + oy;
            int x1 = x0 + mWidth * dw / rw, y1 = y0 + mHeight * dh / rh;
            for (int x = Math.max(x0, 0); x <= Math.min(x1, w - 1); x++) {
                if (y0 >= 0 && y0 < h) out[y0 * w + x] = (byte) 235;
                if (y1 >= 0 && y1 < h) out[y1 * w + x] = (byte) 235;
            }
            for (int y = Math.max(y0, 0); y <= Math.min(y1, h - 1); y++) {
                if (x0 >= 0 && x0 < w) out[y * w + x0] = (byte) 235;
                if (x1 >= 0 && x1 < w) out[y * w + x1] = (byte) 235;
            }
        }
        return 0;
    }

    /** Reads a saved panorama's size and EXIF orientation (1 when it has none). */
    public int decodePostview(String path, int[] width, int[] height, int[] exifOrientation) {
        if (path == null || !new File(path).isFile()) return ERROR_PARAM;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            BitmapFactory.decodeStream(in, null, opt);
        } catch (IOException e) {
            return ERROR_IO;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "close " + path + ": " + e);
                }
            }
        }
        if (opt.outWidth <= 0 || opt.outHeight <= 0) return ERROR_IO;
        int orientation = 1;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (IOException e) {
            Log.w(TAG, "no EXIF in " + path + ": " + e);
        }
        if (width != null) width[0] = opt.outWidth;
        if (height != null) height[0] = opt.outHeight;
        if (exifOrientation != null) exifOrientation[0] = orientation;
        return 0;
    }

    public int registerStillImage(byte[] data, int index, int imageFormat, String path) {
        return 0;
    }

    public int releaseRegisteredImage() {
        return 0;
    }

    // The GL preview and post-view drawing is not reproduced: these draw nothing.

    public int renderPreview(byte[] frame, int imageId, int wireFrame) {
        return 0;
    }

    public int renderPostview(double dx, double dy, double scale, int wireFrame) {
        return 0;
    }

    public int renderPostviewDefault(int wireFrame) {
        return 0;
    }

    public int reRegisterTexture() {
        return 0;
    }

    public int setPostviewData(int rotation) {
        return 0;
    }
}
