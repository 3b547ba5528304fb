/*
 * Lists the videos in the application's video list and, when one is chosen, opens
 * VideoPlayActivity for it. setAdapter builds the adapter from the field that getDataList fills,
 * not from its argument, so getDataList has to run first.
 */
package com.drarebex.wifispace.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.drarebex.wifispace.activity.VideoPlayActivity;
import com.drarebex.wifispace.adapter.BaseSwipeAdapter;
import com.drarebex.wifispace.adapter.DeviceVideoAdapter;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.DeviceVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceVideoFragment extends BaseFragment {

	 

	private ArrayList<DeviceVideo> videoDeviceList;
	
	
	private DeviceVideoAdapter deviceVideoAdapter;
	

	
	/**
	 * Sends the chosen item's URL as "Uri" together with the whole list and its index, so pos must
	 * be a valid index into the list that getDataList last loaded.
	 */
	private void playVideo(int pos) {
		DeviceVideo video=videoDeviceList.get(pos);
		Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
		intent.putExtra("action", "action");
		intent.putExtra("Uri", video.getUrlPath());
		intent.putParcelableArrayListExtra("list",videoDeviceList);
			intent.putExtra("position", pos);
		intent.putExtra("media", ConstantUtil.STREAM_VIDEO);
			getActivity().startActivity(intent);
		 	}

	@Override
	protected void showFile(int pos) {
		playVideo(pos);
	}

	@Override
	@NonNull
	public List getDataList() {
		// The field keeps the application's list object, so playVideo indexes the same entries the
		// adapter was built with.
		videoDeviceList=application.getVideoSbList();
		return videoDeviceList;
	}

	@Override
	public  BaseSwipeAdapter setAdapter(List deviceVideoList) {
		deviceVideoAdapter=new DeviceVideoAdapter(getActivity(), videoDeviceList);
		return deviceVideoAdapter;
	 	 
	}

	@Override
	protected void setFragmentType() {
		fragmentType=DEVICE_FRAGMENT;
		
	}

	@Override
	protected List<File> getPhoneSelectedFiles(HashMap selectedItems) {
		return null;
	}

	@Override
	protected int getFileType() {
		return ConstantUtil.VIDEO_TYPE;
	}

}
