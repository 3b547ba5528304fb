package com.drarebex.wifispace.view;

import android.widget.ImageView;

/**
 * Used for taps inside the Drawable; taps outside it go to OnOutsidePhotoTapListener.
 */
public interface OnPhotoTapListener {

	/**
	 * A callback to receive where the user taps on a photo. You will only
	 * receive a callback if the user taps on the actual photo,
	 * 
	 * @param view
	 *            - View the user tapped.
	 * @param x
	 *            - where the user tapped from the of the Drawable, as
	 *            percentage of the Drawable width.
	 * @param y
	 *            - where the user tapped from the top of the Drawable, as
	 *            percentage of the Drawable height.
	 */
	void onPhotoTap(ImageView view, float x, float y);
}
