/*
 * Groups one phone folder's images with its name, cover uri and current selection. The two lists
 * are public and mutable, and nothing here keeps selectedImages a subset of imageList.
 * getImagePaths and getImageUris build a fresh list on every call in imageList's order, and return
 * an empty list when the folder has no images.
 */
package com.drarebex.wifispace.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机上的一个图片文件夹
 */
public class ImageInfo {

    /**
     * 文件夹路径
     */
    private String path;
    /**
     * 文件夹名称
     */
    private String name;
    /**
     * 文件夹的封面图(最近修改的一张)的content uri
     */
    private String displayImageUri;
    /**
     * 文件夹里的图片，按修改时间倒序
     */
    public List<PhoneImage> imageList = new ArrayList<>();
    /**
     * 当前选中的图片
     */
    public List<PhoneImage> selectedImages = new ArrayList<>();

    /**
     * The folder path is fixed here; there is no setter for it.
     */
    public ImageInfo(String dirPath) {
        this.path = dirPath;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayImageUri() {
        return displayImageUri;
    }

    public void setDisplayImageUri(String displayImageUri) {
        this.displayImageUri = displayImageUri;
    }

    public List<PhoneImage> getImageList() {
        return imageList;
    }

    /**
     * 所有图片的文件路径，顺序与imageList一致
     */
    public ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (PhoneImage image : imageList) {
            paths.add(image.getPath());
        }
        return paths;
    }

    /**
     * 所有图片的content uri，顺序与imageList一致
     */
    public ArrayList<String> getImageUris() {
        ArrayList<String> uris = new ArrayList<>();
        for (PhoneImage image : imageList) {
            uris.add(image.getContentUrl());
        }
        return uris;
    }
}
