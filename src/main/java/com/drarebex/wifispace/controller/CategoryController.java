/*
 * Keeps one shared controller for the category screen, which pairs a phone or device source with
 * one category. For category id n, FragmentSet holds the phone fragment at n-1 and the device
 * fragment at n+3, so ids 1 to 4 fill indexes 0 to 7. The phone flag and category id live in the
 * application, so every method reads them fresh, and the tab styling follows the same state as the
 * shown fragment.
 */
package com.drarebex.wifispace.controller;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.util.ContextUtil;

public class CategoryController {
	private static CategoryController categoryController;
	private Context mcontext;
	private MyApplication application;
	public CategoryController(Context mcontext) {
		this.mcontext = mcontext;
		this.application = MyApplication.getMyApplication();
	}
	/**
	 * Created by the first call with that call's context and returned on every later call.
	 */
	public static CategoryController getInstance(Context mcontext) {
        if (categoryController == null) {
        	categoryController = new CategoryController(mcontext);
        }
        return categoryController;
    }
	/**
	 * 点击手机设备按钮
	 * @param phoneOrDevice
	 * @param fragmentTransaction
	 */
	public void clickPhoneOrDevide(int phoneOrDevice, FragmentTransaction fragmentTransaction,Fragment[] FragmentSet,int fragmentContainerId) {
		// The category stays when the source changes; only the index offset differs. Example:
		// category 2 maps to index 1 on the phone and 5 on the device.
		int categoryId = application.getCategoryId();
		if(phoneOrDevice == ConstantUtil.PHONE) {			
			application.setIsPhone(ConstantUtil.ISPHONE);
			fragmentTransaction.replace(fragmentContainerId,FragmentSet[categoryId-1]);
		}else if(phoneOrDevice == ConstantUtil.DEVICE) {
			// The device side needs a connected or connecting device; otherwise a toast shows, the
			// flag is kept and the commit below is empty.
			if(MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED || 
					MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTING) { 
				application.setIsPhone(ConstantUtil.ISDEVICE);
				fragmentTransaction.replace(fragmentContainerId,FragmentSet[categoryId+3]);
			}else {
				ContextUtil.shortToast(mcontext,mcontext.getResources().getString(R.string.device_disconnected));
			}
		}
		fragmentTransaction.commit();
	}
	/**
	 * 底部点击分类按钮
	 * @param categoryId
	 */
	public void clickCategory(int categoryId,FragmentTransaction fragmentManager,Fragment[] FragmentSet,int fragmentContainerId) {
		// Stores the category first so resetBottomCategory and later source switches read it.
		// replace then removes the previous fragment from the container, unlike the hide and show
		// of the all-file screen.
		application.setCategoryId(categoryId);
		if(application.getIsPhone()) {
			fragmentManager.replace(fragmentContainerId,FragmentSet[categoryId-1]);	
		}else {
			fragmentManager.replace(fragmentContainerId,FragmentSet[categoryId+3]);	
		}
		fragmentManager.commit();
	}
	/**
	 * 点击返回
	 */
	public void clickBack(Activity activity) {
		activity.finish();
		
	}
	/**
	 * 初始化首个fragment
	 */
	public void initFragment(FragmentTransaction fragmentManager,Fragment[] FragmentSet, int fragmentContainerId) {
		// Adds the fragment for the stored source and category; later changes go through replace.
		int categoryId = application.getCategoryId();
		if(application.getIsPhone()) {
			fragmentManager.add(fragmentContainerId, FragmentSet[categoryId - 1]);
		}else {
			fragmentManager.add(fragmentContainerId, FragmentSet[categoryId + 3]);
		}
		fragmentManager.commit();
	}
	/**
	 * 手机设备重置背景和字体
	 * @param phoneTV
	 * @param deviceTV
	 */
	public void resetTopTab(TextView phoneTV, TextView deviceTV) {
		// The selected source gets the selected background with green text, and the other gets the
		// unselected background with white text.
		if (application.getIsPhone()) {
			phoneTV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_ltab_selected_bg));
			phoneTV.setTextColor(mcontext.getResources().getColor(R.color.main_notselected_green));

			deviceTV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_rtab_notselected_bg));
			deviceTV.setTextColor(mcontext.getResources().getColor(R.color.main_selected_white));
		}else {
			phoneTV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_ltab_notselected_bg));
			phoneTV.setTextColor(mcontext.getResources().getColor(R.color.main_selected_white));

			deviceTV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_rtab_selected_bg));
			deviceTV.setTextColor(mcontext.getResources().getColor(R.color.main_notselected_green));
		}
	}
	/**
	 * 重置分类选项卡切换
	 * @param videoIV
	 * @param videoTV
	 * @param photoIV
	 * @param photoTV
	 * @param musicIV
	 * @param musicTV
	 * @param fileIV
	 * @param fileTV
	 */
	public void resetBottomCategory(ImageView videoIV, TextView videoTV,ImageView photoIV, TextView photoTV,
			ImageView musicIV, TextView musicTV,ImageView fileIV, TextView fileTV) {
		// Highlights the icon and text for the stored category and greys the other three; an id
		// that matches no case changes nothing.
		switch(application.getCategoryId()) {
		case ConstantUtil.VIDEO_ID:
			videoIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_video_selected_iv));
			videoTV.setTextColor(mcontext.getResources().getColor(R.color.category_selected_green));

			photoIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_photo_notselected_iv));
			photoTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));

			musicIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_music_notselected_iv));
			musicTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));

			fileIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_file_notselected_iv));
			fileTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));
			break;
		case ConstantUtil.PHOTO_ID:
			photoIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_photo_selected_iv));
			photoTV.setTextColor(mcontext.getResources().getColor(R.color.category_selected_green));
			
			videoIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_video_notselected_iv));
			videoTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));
			
			musicIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_music_notselected_iv));
			musicTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));
			
			fileIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_file_notselected_iv));
			fileTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));
			break;
		case ConstantUtil.MUSIC_ID:
			musicIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_music_selected_iv));
			musicTV.setTextColor(mcontext.getResources().getColor(R.color.category_selected_green));
			
			videoIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_video_notselected_iv));
			videoTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));
			
			photoIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_photo_notselected_iv));
			photoTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));
			
			fileIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_file_notselected_iv));
			fileTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));
			break;
		case ConstantUtil.FILE_ID:
			fileIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_file_selected_iv));
			fileTV.setTextColor(mcontext.getResources().getColor(R.color.category_selected_green));

			videoIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_video_notselected_iv));
			videoTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));
			
			photoIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_photo_notselected_iv));
			photoTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));
			
			musicIV.setBackground(mcontext.getResources().getDrawable(R.drawable.category_music_notselected_iv));
			musicTV.setTextColor(mcontext.getResources().getColor(R.color.category_notselected_gray));
			break;
		}		
	}
}
