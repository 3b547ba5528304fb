package com.drarebex.wifispace.view;

import android.widget.ImageView;

/**
 * Notified whenever the View is tapped outside of the displayed Drawable.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive where the user taps on a ImageView. You will only
     * receive a callback if the user taps on the area outside your photo, for
     * instance, on the black bars outside of a letterboxed photo. If you want
     * to listen for taps on the photo, look at {@link OnPhotoTapListener}.
     *
     * @param imageView - View the user tapped.
     */
    void onOutsidePhotoTap(ImageView imageView);

}
