package com.drarebex.wifispace.view;

import android.view.View;

/**
 * The x and y coordinates are relative to the ImageView itself, unlike OnPhotoTapListener, whose
 * coordinates are relative to the Drawable.
 */
public interface OnViewTapListener {

	/**
	 * A callback to receive where the user taps on a ImageView. You will only
	 * receive a callback if the user taps on the actual photo, tapping on 'whitespace' will be ignored.
	 * 
	 * @param view
	 *            - View the user tapped.
	 * @param x
	 *            - where the user tapped from the left of the ImageView, as
	 *            percentage of the ImageView width.
	 * @param y
	 *            - where the user tapped from the top of the ImageView, as
	 *            percentage of the ImageView height.
	 */
	void onViewTap(View view, float x, float y);
}
