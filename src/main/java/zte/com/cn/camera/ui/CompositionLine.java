/*
 * Draws a green dashed rule-of-thirds grid over the camera preview area, made of two horizontal
 * and two vertical lines. The constructor seeds the cell size from a third of the default screen
 * size. Each onDraw then recomputes the cell size from the aspect-ratio mark set through
 * setAspectration, the orientation flag, and the preview margins or panel heights from Util and
 * CameraEntity. It then strokes the four lines through drawALine.
 */
package zte.com.cn.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import zte.com.cn.camera.entity.CameraEntity;
import zte.com.cn.camera.util.CameraConstant;
import zte.com.cn.camera.util.Util;

public class CompositionLine extends View {
	/**
	 * These fields are static, so the cell size and the aspect mark are shared by every instance.
	 * Calling setAspectration on one grid changes what all of them draw.
	 */
	private static int basicWidth;
	private static int basicHeight;
	private static int mAspectration;
	
	public CompositionLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		basicWidth = Util.getDefaultScreenWidth() / 3;
		basicHeight = Util.getDefaultScreenHeight() / 3;		
	}

	/**
	 * Stores the mark and schedules a redraw; the cell size is only recomputed inside onDraw.
	 */
	public void setAspectration(int aspectration) {
		mAspectration = aspectration;
		invalidate ();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// When this flag is true the axes swap: cell height comes from the default screen width
		// and cell width from the default screen height. For example, a 16:9 mark with screen
		// width 1080 and top margin 60 gives (1080 - 120) / 3 = 320.
		if (Util.getLandOrProtrait()) {
			if (mAspectration == CameraConstant.ASPECTRATIO_MARK_16_9) {
				basicHeight = (Util.getDefaultScreenWidth()
						- CameraEntity.getmPreviewMarginTop() * 2)
						/ 3;
			} else if (mAspectration == CameraConstant.ASPECTRATIO_MARK_4_3) {
				basicHeight = (Util.getDefaultScreenWidth() - Util
						.getTopPanelHeight() - Util.getButtomPanelHeight()) / 3;
			} else {
				basicHeight = (Util.getDefaultScreenWidth() - Util
						.getNv13MTopPanelHeight() - Util
						.getNv13MButtomPanelHeight()) / 3;
			}
			basicWidth = (Util.getDefaultScreenHeight()
					- CameraEntity.getmPreviewMarginLeft() * 2) / 3;
		} else {
			if (mAspectration == CameraConstant.ASPECTRATIO_MARK_16_9) {
				basicHeight = (Util.getDefaultScreenHeight()
						- CameraEntity.getmPreviewMarginTop() * 2)
						/ 3;
			} else if (mAspectration == CameraConstant.ASPECTRATIO_MARK_4_3) {
				basicHeight = (Util.getDefaultScreenHeight() - Util
						.getTopPanelHeight() - Util.getButtomPanelHeight()) / 3;
			} else {
				basicHeight = (Util.getDefaultScreenHeight() - Util
						.getNv13MTopPanelHeight() - Util
						.getNv13MButtomPanelHeight()) / 3;
			}
			basicWidth = (Util.getDefaultScreenWidth()
					- CameraEntity.getmPreviewMarginLeft() * 2) / 3;
		}
		Log.e("dev23", "basicHeight==" + basicHeight);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);

		// Dashes are 5 px drawn and 5 px gap, starting 1 px into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects);
		
		// two horizontal and two vertical dashed lines dividing the preview into thirds
		drawALine(0, basicHeight, basicWidth * 3, basicHeight, paint, canvas);
		drawALine(0, basicHeight * 2, basicWidth * 3, basicHeight * 2, paint,
				canvas);
		// Integer division means basicWidth * 3 can fall up to 2 px short of the area, so lines
		// may stop just before its far edge.
		drawALine(basicWidth, 0, basicWidth, basicHeight * 3, paint, canvas);
		drawALine(basicWidth * 2, 0, basicWidth * 2, basicHeight * 3, paint,
				canvas);

	}

	private void drawALine(float startX, float startY, float stopX,
			float stopY, Paint paint, Canvas canvas) {
		Path path = new Path();
		path.moveTo(startX, startY);
		path.lineTo(stopX, stopY);
		canvas.drawPath(path, paint);
	}

}
