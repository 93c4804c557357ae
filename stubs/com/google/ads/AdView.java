/*
 * Stand-in for the ad service's banner, which can't be had here: a plain view that layouts
 * inflate and the app shows or hides.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Loads and shows no ad, unlike the real banner.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
