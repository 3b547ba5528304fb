/*
 * Orders DeviceAllFile items by the upper-cased PingYinUtil.getPingYin result of each title.
 */
package com.drarebex.wifispace.util;

import com.drarebex.wifispace.entity.DeviceAllFile;

import java.util.Comparator;

/**
 * 文件列表按中文名称排序
 * 
 * @ClassName: SortByName2
 * 
 */
public class SortByName2 implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		// Both casts throw ClassCastException if an element is not a DeviceAllFile.
		DeviceAllFile myFileBean1 = (DeviceAllFile) lhs;
		DeviceAllFile myFileBean2 = (DeviceAllFile) rhs;
		return PingYinUtil.getPingYin(myFileBean1.getTitle()).toUpperCase().compareTo(PingYinUtil.getPingYin(myFileBean2.getTitle()).toUpperCase());
	}
}
