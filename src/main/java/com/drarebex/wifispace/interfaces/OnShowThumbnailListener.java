/*
 * Single callback receiving an ImageView; nothing is returned.
 */
package com.drarebex.wifispace.interfaces;

import android.widget.ImageView;

public interface OnShowThumbnailListener {

    void onShowThumbnail(ImageView thumbButton);
}
