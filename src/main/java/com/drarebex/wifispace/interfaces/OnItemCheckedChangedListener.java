package com.drarebex.wifispace.interfaces;

import android.view.View;

/**
 * On item checked changed listener.
 */
public interface OnItemCheckedChangedListener {

    /**
     * On item check changed.
     *
     * @param button    the button
     * @param isChecked the is checked
     * @param data      the data
     * @param path      the path
     */
    void onItemCheckChanged(View button, boolean isChecked, Object data,String path);

    /**
     * On show picture.
     *
     * @param path the path
     */
    void onShowPicture(String path);
}
