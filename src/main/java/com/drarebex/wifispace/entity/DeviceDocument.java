package com.drarebex.wifispace.entity;

/**
 * 设备上的文档
 * 由DeviceFileClassify从设备的分类文件列表中解析得到。
 */
public class DeviceDocument extends DeviceFile {
}
