/*
 * Holds one Bitmap given at construction and hands it back unchanged.
 */
package com.drarebex.wifispace.entity;

import android.graphics.Bitmap;

public class VideoImage {
    Bitmap mBitmap;

    public VideoImage(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }
    public Bitmap getBitmap(){
    	return mBitmap;
    }
}
