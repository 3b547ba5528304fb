/*
 * A FileProvider subclass that adds nothing, so all its behavior comes from FileProvider.
 */
package com.drarebex.wifispace.util;

import android.support.v4.content.FileProvider;

public class DocumentPorvider extends FileProvider {
}
