package com.drarebex.wifispace.entity;

/**
 * 设备上的图片
 * 由DeviceFileClassify从设备的分类文件列表中解析得到。
 */
public class DeviceImage extends DeviceFile {
}
