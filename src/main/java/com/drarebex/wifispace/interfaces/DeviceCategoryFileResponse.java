/*
 * Callback delivering lists keyed by string, or an integer error code.
 */
package com.drarebex.wifispace.interfaces;

import java.util.List;
import java.util.Map;

public interface DeviceCategoryFileResponse {
    void onResponse(Map<String, List> FileMap);
    void onErrorResponse(int what);
}
