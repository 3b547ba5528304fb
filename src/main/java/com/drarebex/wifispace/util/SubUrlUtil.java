/*
 * Joins a host address and a path with a slash, then percent-encodes the result as UTF-8 form
 * data. It then puts colons and slashes back and turns form-style plus signs into %20, so the
 * string can be used as a URL.
 */
package com.drarebex.wifispace.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 特殊字符图片url路径处理工具类
 */
public class SubUrlUtil {
    /**
     * @param url  主机地址（如：http://:8080）
     * @param path 遗留路径（）
     */
    public static String replaceSpecialWords(String url, String path) {
        String subPath = url + "/" + path;

        String sDest = null;
        try {
            sDest = URLEncoder.encode(subPath, "UTF-8");
            sDest = sDest.replace("%3A", ":");
            sDest = sDest.replace("%2F", "/");
            // A literal plus in the input is already encoded as %2B, so only encoded spaces change
            // here, e.g. "a b.jpg" goes from "a+b.jpg" to "a%20b.jpg".
            sDest = sDest.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sDest;
    }
}
