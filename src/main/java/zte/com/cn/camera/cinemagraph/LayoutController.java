package zte.com.cn.camera.cinemagraph;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

/**
 * Own to FrameLayout. It is used to draw bottom bars of the main frame,
 * including sliding into and outing of screen.
 */
public class LayoutController {
	
	/**
	* true means in animating, false means animation ends.
	*/
	
	private boolean mAnimationState;
	

	/**
	 * Constructor.
	 */
	public LayoutController() {
		mAnimationState = false;
	}

	/**
	 * Applies the given layout animation resource to the layout.
	 */
	public static void startLayoutAnim(ViewGroup layoutView, Activity activity, int anim){
		// Replaces any layout animation already set on the layout. The activity is used only as
		// the context for loading the animation resource.
		layoutView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity,anim));
	}
	
	public boolean isAnimDone() {
		return false;
	}
}
