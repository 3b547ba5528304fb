/*
 * Empty placeholder type with no fields or behaviour of its own.
 */
package com.drarebex.wifispace.entity;

/**
 * 文件列表中的一项(目前只作为列表的元素类型使用)
 */
public class MyFileBean {

    public MyFileBean() {
    }
}
