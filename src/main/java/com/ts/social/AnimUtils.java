package com.ts.social;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class AnimUtils {

	/**
	 * The children of panel slide up from the bottom, one after the other, when it is laid out.
	 */
	public static void setLayoutAnim_slideupfrombottom(ViewGroup panel, Context ctx) {
		// X stays put; Y starts one full own height below and ends in place.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		// 0.25 delays each child by a quarter of 300 ms, so children start 75 ms apart.
		panel.setLayoutAnimation(new LayoutAnimationController(animation, 0.25f));
	}
}
