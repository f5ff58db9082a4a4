/*
 * Sizes a control panel to the space the preview leaves along the screen's long axis. onMeasure
 * picks that axis from the hosting activity's requested orientation and subtracts a top panel
 * height, using the 13M-specific one when the ratio is ASPECTRATIO_MARK_OTHER. It computes the
 * preview length from the short side by a fixed ratio. The remainder is forced as an exact size on
 * the long-axis spec before both specs go to RelativeLayout.
 */
package zte.com.cn.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import zte.com.cn.camera.entity.CameraExtEntity;
import zte.com.cn.camera.util.CameraConstant;
import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.Util;

public class ControlPanelLayout extends RelativeLayout {
    private static final String TAG = "ControlPanelLayout";

    public ControlPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        int mode = 0;
        int longSize = 0;
        int shortSize = 0;
        int size = 0;
        int sizeSetting = 0;
        
        
        // The context must be an Activity or this cast throws. Only SCREEN_ORIENTATION_LANDSCAPE
        // counts as landscape, so any other requested orientation takes the portrait branch.
        int orientation = ((Activity)getContext()).getRequestedOrientation();
        boolean isLand = (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        CameraLog.i(TAG,"ASPECTRATIO_MARK_13M="+CameraExtEntity.getmRatioValue());

        if(CameraExtEntity.getmRatioValue()  == CameraConstant.ASPECTRATIO_MARK_OTHER){
            CameraLog.i(TAG,"ASPECTRATIO_MARK_13M");
            // in landscape mode the width is adjusted, otherwise the height.
            if (isLand) {
                mode = MeasureSpec.getMode(widthSpec);
                longSize = widthSize;
                shortSize = heightSize - Util.getNv13MTopPanelHeight();
                sizeSetting = widthSize;
            } else {
                mode = MeasureSpec.getMode(heightSpec);
                longSize = heightSize - Util.getNv13MTopPanelHeight();
                shortSize = widthSize;
                sizeSetting = heightSize;
            }

            // Unless both sizes are positive and the mode is AT_MOST, size stays 0, and the panel
            // keeps the spec its parent gives.
            if (widthSize > 0 && heightSize > 0 && mode == MeasureSpec.AT_MOST) {
                if (Util.getScreenWidth() < Util.getScreenHeight()) {
                    // The preview length is shortSize * 152 / 108. With longSize 1920 and
                    // shortSize 1080 the preview is 1520, leaving a panel size of 400.
                    size = (int) (longSize - shortSize / 108.0 * 152);
                } else {
                    size = (int) (longSize - shortSize / 108.0 * 152);
                }
            }

           // The panel never asks for more than the parent offered on that axis.
           if (mode == MeasureSpec.AT_MOST && size > sizeSetting) {
               size = sizeSetting;
           }
        } else {
            // in landscape mode the width is adjusted, otherwise the height.
            if (isLand) {
                mode = MeasureSpec.getMode(widthSpec);
                longSize = widthSize;
                shortSize = heightSize - Util.getTopPanelHeight();
                sizeSetting = widthSize;
            } else {
                mode = MeasureSpec.getMode(heightSpec);
                longSize = heightSize - Util.getTopPanelHeight();
                shortSize = widthSize;
                sizeSetting = heightSize;
            }

            if (widthSize > 0 && heightSize > 0 && mode == MeasureSpec.AT_MOST) {
                if (Util.getScreenWidth() < Util.getScreenHeight()) {
                    // A 3:2 screen, such as 720 by 1080 where 720 * 3 equals 1080 * 2, uses a 3:2
                    // preview; any other shape uses 4:3. In portrait with heightSize 1920, top
                    // panel 100 and width 1080 on a 1080 by 1920 screen, longSize is 1820, the
                    // preview is 1080 / 3 * 4 = 1440 and size is 380.
                    if(Util.getScreenWidth()*3==Util.getScreenHeight()*2)
                        size = (int) (longSize - shortSize / 2.0 * 3);
                    else
                        size = (int) (longSize - shortSize / 3.0 * 4);
                } else {
                    if(Util.getScreenHeight()*3==Util.getScreenWidth()*2)
                        size = (int) (longSize - shortSize / 2.0 * 3);
                    else
                        size = (int) (longSize - shortSize / 3.0 * 4);
                }
            }

           if (mode == MeasureSpec.AT_MOST && size > sizeSetting) {
               size = sizeSetting;
           }
        }
        
        // Only the long axis spec is replaced; the other spec passes through unchanged. A screen
        // too short for the preview and a panel (size 0 or less) leaves the panel its own size.
        if (size > 0 && isLand) {
            widthSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else if (size > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
