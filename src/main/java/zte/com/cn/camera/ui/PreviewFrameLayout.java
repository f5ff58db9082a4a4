/*
 * Sizes the camera preview frame and publishes its size and margins. onMeasure first fits the
 * largest box of mAspectRatio inside the incoming spec, minus padding. For known aspect-ratio
 * marks read from CameraEntity, it then replaces that size with one derived from the default
 * screen size and panel heights, and writes the margins into CameraEntity. The final size is
 * stored in CameraEntity, the layout registers itself with ControllerCenter, and its children are
 * measured at exactly that size. setAspectRatio inverts the ratio when the activity requests
 * portrait and asks for a new layout only when the stored ratio changes.
 */
package zte.com.cn.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import zte.com.cn.camera.R;
import zte.com.cn.camera.controller.ControllerCenter;
import zte.com.cn.camera.entity.CameraEntity;
import zte.com.cn.camera.util.CameraConstant;
import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.Util;

/**
 * A layout whose width is a fixed ratio of its height.
 */
public class PreviewFrameLayout extends RelativeLayout {
    private static final String TAG = "PreviewFrameLayout";
    /**
     * Width divided by height, already inverted for portrait; onMeasure divides by it, so it must
     * stay positive.
     */
    private double mAspectRatio;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In a portrait-requested activity this is stored as 0.75.
        setAspectRatio(4.0 / 3.0); // 4:3
    }

    /**
     *set Preview aspect ratio.
     */
    public void setAspectRatio(double ratio) {
        // Zero or negative ratios are rejected because onMeasure divides by the ratio.
        if (ratio <= 0.0) {
            throw new IllegalArgumentException();
        }

        // The context must be an Activity, or the cast throws. For example, 16/9 requested in
        // portrait is stored as 0.5625.
        int orientation = ((Activity) getContext()).getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ratio = 1 / ratio;
        }

        // The field starts at 0.0, so the first call always stores the ratio and requests a
        // layout.
        if (mAspectRatio != ratio) {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    /**
     *set Preview border.
     */
    public void showBorder(boolean enabled) {
        // Needs a child with id preview_border; otherwise findViewById returns null and this
        // throws.
        findViewById(R.id.preview_border).setVisibility(
                enabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override  
    protected void onMeasure(int widthSpec, int heightSpec) {
        int previewWidth = View.MeasureSpec.getSize(widthSpec);
        int previewHeight = View.MeasureSpec.getSize(heightSpec);

        // Get the padding of the border background.
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        // Resize the preview frame with correct aspect ratio.
        previewWidth -= hPadding;
        previewHeight -= vPadding;

        // Fit check with ratio 4/3 and no padding: for a 1000x600 spec, 600*1.333 is 800, which is
        // below 1000, so width becomes 800. For a 600x1000 spec, height becomes (int)(450+0.5),
        // which is 450.
        if (previewWidth > previewHeight * mAspectRatio) {
            previewWidth = (int) ((previewHeight * mAspectRatio) + 0.5);
        } else {
            previewHeight = (int) ((previewWidth / mAspectRatio) + 0.5);
        }

        // Add the padding of the border.
        previewWidth += hPadding;
        previewHeight += vPadding;
        // For the marks below, the fitted size is discarded and recomputed from screen metrics.
        // When Util.getLandOrProtrait() is true, the default screen width and height swap roles in
        // each branch.
        int ratioValue = CameraEntity.getmRatioValue();
        switch (ratioValue) {
            // 16:9 uses the full screen dimension as the height and centres the frame on both
            // axes. With height 1080, width is (int)(1080*16/9+0.5), which is 1920, and the left
            // margin is (screen width - 1920)/2.
            case CameraConstant.ASPECTRATIO_MARK_16_9:
                if(Util.getLandOrProtrait()){
                    previewHeight= Util.getDefaultScreenWidth();
                    previewWidth = (int) ((previewHeight *mAspectRatio) + 0.5);
                    CameraEntity.setmPreviewMarginLeft((Util.getDefaultScreenHeight()-previewWidth)/2);
                    CameraEntity.setmPreviewMarginTop((Util.getDefaultScreenWidth()-previewHeight)/2);
                }else{
                    previewHeight=Util.getDefaultScreenHeight();
                    previewWidth = (int) ((previewHeight *mAspectRatio) + 0.5);
                    CameraEntity.setmPreviewMarginLeft((Util.getDefaultScreenWidth()-previewWidth)/2);
                    CameraEntity.setmPreviewMarginTop((Util.getDefaultScreenHeight()-previewHeight)/2);

                }
                break;
            // 4:3 takes the height left between the top and bottom panels, sits directly under the
            // top panel and is centred horizontally.
            case CameraConstant.ASPECTRATIO_MARK_4_3:
            	if(Util.getLandOrProtrait()){
            		previewHeight= Util.getDefaultScreenWidth()-Util.getTopPanelHeight()-Util.getButtomPanelHeight();
            		previewWidth = (int) ((previewHeight *mAspectRatio) + 0.5);
            		CameraEntity.setmPreviewMarginTop(Util.getTopPanelHeight());
            		CameraEntity.setmPreviewMarginLeft((Util.getDefaultScreenHeight()-previewWidth)/2);
            	}else{
            		previewHeight=Util.getDefaultScreenHeight()-Util.getTopPanelHeight()-Util.getButtomPanelHeight();
            		previewWidth = (int) ((previewHeight *mAspectRatio) + 0.5);
            		CameraEntity.setmPreviewMarginTop(Util.getTopPanelHeight());
            		CameraEntity.setmPreviewMarginLeft((Util.getDefaultScreenWidth()-previewWidth)/2);
            		            		
            	}
            	break;
            // 11:9 takes the full width and centres the derived height in the space between the
            // panels. For screen height 1000, top panel 100, bottom panel 200 and preview height
            // 500, the top margin is 100+(700-500)/2, which is 200.
            case CameraConstant.ASPECTRATIO_MARK_11_9:
            	if(Util.getLandOrProtrait()){
            		previewWidth = Util.getDefaultScreenHeight();
            		previewHeight = (int) ((previewWidth /mAspectRatio) + 0.5);
            		CameraEntity.setmPreviewMarginTop(Util.getTopPanelHeight()+(Util.getDefaultScreenWidth()-Util.getTopPanelHeight()-Util.getButtomPanelHeight()-previewHeight)/2);
            		CameraEntity.setmPreviewMarginLeft((Util.getDefaultScreenHeight()-previewWidth)/2);
            	}else{
	        		previewWidth = Util.getDefaultScreenWidth();
	        		previewHeight = (int) ((previewWidth /mAspectRatio) + 0.5);
	        		CameraEntity.setmPreviewMarginTop(Util.getTopPanelHeight()+(Util.getDefaultScreenHeight()-Util.getTopPanelHeight()-Util.getButtomPanelHeight()-previewHeight)/2);
	        		CameraEntity.setmPreviewMarginLeft((Util.getDefaultScreenWidth()-previewWidth)/2);
            		
            	}
            	break;
            // 3:2 is placed like 4:3: panel-bounded height, top margin at the top panel and
            // horizontal centring.
            case CameraConstant.ASPECTRATIO_MARK_3_2:
            	if(Util.getLandOrProtrait()){
            		previewHeight= Util.getDefaultScreenWidth()-Util.getTopPanelHeight()-Util.getButtomPanelHeight();
            		previewWidth = (int) ((previewHeight *mAspectRatio) + 0.5);
            		CameraEntity.setmPreviewMarginTop(Util.getTopPanelHeight());
            		CameraEntity.setmPreviewMarginLeft((Util.getDefaultScreenHeight()-previewWidth)/2);
            	}else{
            		previewHeight=Util.getDefaultScreenHeight()-Util.getTopPanelHeight()-Util.getButtomPanelHeight();
            		previewWidth = (int) ((previewHeight *mAspectRatio) + 0.5);
            		CameraEntity.setmPreviewMarginTop(Util.getTopPanelHeight());
            		CameraEntity.setmPreviewMarginLeft((Util.getDefaultScreenWidth()-previewWidth)/2);
            	}
            	break;
            // Full width, with the top margin taken from getNv13MTopPanelHeight and no vertical
            // centring.
            case CameraConstant.ASPECTRATIO_MARK_OTHER:
                if(Util.getLandOrProtrait()){
                    previewWidth = Util.getDefaultScreenHeight();
                    previewHeight = (int) ((previewWidth /mAspectRatio) + 0.5);
                    CameraEntity.setmPreviewMarginTop(Util.getNv13MTopPanelHeight());
                    CameraEntity.setmPreviewMarginLeft((Util.getDefaultScreenHeight()-previewWidth)/2);
                }else{
                    previewWidth = Util.getDefaultScreenWidth();
                    previewHeight = (int) ((previewWidth /mAspectRatio) + 0.5);
                    CameraEntity.setmPreviewMarginTop(Util.getNv13MTopPanelHeight());
                    CameraEntity.setmPreviewMarginLeft((Util.getDefaultScreenWidth()-previewWidth)/2);
                }
                break;
            // Any other mark keeps the padded, fitted size and leaves the stored margins
            // unchanged.
            default:
                break;
       }
        CameraLog.e(TAG, "-----getmPreviewMarginLeft----="+CameraEntity.getmPreviewMarginLeft());
        CameraLog.e(TAG, "----getmPreviewMarginTop-----="+CameraEntity.getmPreviewMarginTop());
        // Written on every measure pass, so readers of CameraEntity see the most recent measured
        // size.
        CameraEntity.setPreviewHeight(previewHeight);
        CameraEntity.setPreviewWidth(previewWidth);
        // Registration repeats on every measure.
        ControllerCenter.getInstance().setPreviewFrameLayout(this);
        // EXACTLY specs make RelativeLayout measure its children against the computed frame size,
        // not the incoming specs.
        widthSpec = View.MeasureSpec.makeMeasureSpec(previewWidth,View.MeasureSpec.EXACTLY);
        heightSpec = View.MeasureSpec.makeMeasureSpec(previewHeight,View.MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }
    public interface OnSizeChangedListener{
    	public void onSizeChanged();
    } 

}
