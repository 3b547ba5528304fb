/*
 * Shows four tiles for the phone's own media, for video, images, music and documents, each
 * previewing the first item of the matching list held by MyApplication. Tapping a tile passes its
 * type id to PhoneCtrl. The view is inflated in onCreateView, but views are looked up and previews
 * loaded only in onActivityCreated. onTouch greys a tile while it is pressed and restores white on
 * release or cancel.
 */
package com.drarebex.wifispace.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.PhoneCtrl;
import com.drarebex.wifispace.entity.ImageInfo;
import com.drarebex.wifispace.entity.PhoneMusic;
import com.drarebex.wifispace.entity.PhoneVideo;
import com.drarebex.wifispace.imag_util.BitmapUtil;

public class AllFilePhoneFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{
	/**
	 * The inflated root is kept so onActivityCreated can pass it to initView and initData.
	 */
	View allFilePhoneFragment;

	private RelativeLayout rl_all_doc,rl_all_image,rl_all_music,rl_all_video;
	private ImageView iv_music_thumbnail,iv_music_image;
	private ImageView iv_video_thumbnail,iv_video_image;
	private ImageView iv_image_thumbnail,iv_image_image;
	private ImageView iv_doc_thumbnail,iv_doc_image;
	private PhoneCtrl phoneCtrl;
	private MyApplication application;
	
	public AllFilePhoneFragment(){
		// The application is fetched here and again in initData.
		application = MyApplication.getMyApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		allFilePhoneFragment = inflater.inflate(R.layout.fragment_allfile_phone, container, false);

		return allFilePhoneFragment;
	}
	
	/**
	 * Views are found through the activity's view hierarchy, not the view parameter, which this
	 * method does not read.
	 */
	@SuppressLint("ClickableViewAccessibility") private void initView(View view){
		iv_music_image= (ImageView) getActivity().findViewById(R.id.iv_music_image);
		iv_music_thumbnail= (ImageView) getActivity().findViewById(R.id.iv_music_thumbnail);
		iv_video_thumbnail = (ImageView) getActivity().findViewById(R.id.iv_video_thumbnail);
		iv_doc_thumbnail = (ImageView) getActivity().findViewById(R.id.iv_doc_thumbnail);
		iv_image_image= (ImageView) getActivity().findViewById(R.id.iv_image_thumbnail);
		iv_video_image = (ImageView) getActivity().findViewById(R.id.iv_video_image);

		rl_all_video=(RelativeLayout) getActivity().findViewById(R.id.rl_all_video);
		rl_all_image = (RelativeLayout) getActivity().findViewById(R.id.rl_all_image);
		rl_all_music = (RelativeLayout) getActivity().findViewById(R.id.rl_all_music);
		rl_all_doc = (RelativeLayout) getActivity().findViewById(R.id.rl_all_doc);
		rl_all_video.setOnClickListener(this);
		rl_all_image.setOnClickListener(this);
		rl_all_music.setOnClickListener(this);
		rl_all_doc.setOnClickListener(this);
		rl_all_video.setOnTouchListener(this);
		rl_all_image.setOnTouchListener(this);
		rl_all_music.setOnTouchListener(this);
		rl_all_doc.setOnTouchListener(this);

		// The music preview is the first song's album art, decoded by BitmapUtil with 128 and 100.
		// With no songs, or a null result, the default drawable is used and the overlay icon is
		// hidden.
		Bitmap bitmap = null;
		if (application.getMusicList().size() > 0) {
			PhoneMusic musicInfo = (PhoneMusic) application.getMusicList().get(0);
			bitmap= BitmapUtil.getAlbumImage(musicInfo.getAlbumImage(),128,100);
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.music_iv1);
			iv_music_image.setVisibility(View.GONE);
		}else{
			iv_music_image.setVisibility(View.VISIBLE);
			iv_music_image.setImageResource(R.drawable.music);
		}
		iv_music_thumbnail.setImageBitmap(bitmap);

		// The video preview loads the first video's URI through Glide, showing video_iv1 until it
		// arrives. With no videos, only the overlay is hidden.
		if (application.getVideoList().size()>0){
			iv_video_image.setVisibility(View.VISIBLE);
			PhoneVideo infoVideo=(PhoneVideo) application.getVideoList().get(0);
			Glide.with(getActivity())
					.load(infoVideo.getUri())
					.placeholder(R.drawable.video_iv1)
					.into(iv_video_thumbnail);
		}else {
			iv_video_image.setVisibility(View.GONE);
		}

		// DiskCacheStrategy.SOURCE has Glide cache the source data, not resized copies. With no
		// photos, default_pic is set directly.
		if (application.getPhotoList().size() > 0) {
			ImageInfo imageInfo1=(ImageInfo) application.getPhotoList().get(0);
			Glide.with(getActivity()).load(imageInfo1.getDisplayImageUri())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.default_pic)
					.into(iv_image_image);
		} else {
			iv_image_image.setImageResource(R.drawable.default_pic);
		}

		// The document tile always shows the same fixed icon, since no document list is read.
		iv_doc_thumbnail.setImageResource(R.drawable.file_iv1);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs before initData, and phoneCtrl is created in initData; both finish here,
		// before any tap can reach onClick.
		initView(allFilePhoneFragment);
		initData(allFilePhoneFragment);
	}

	/**
	 * 初始化获取数据
	 * 
	 */
	private void initData(View view) {
		application = MyApplication.getMyApplication();
		phoneCtrl=new PhoneCtrl(getActivity());
	}
	
	@Override
	public void onClick(View v) {
		// 1-视频 2-图片 3-音乐 4-文档
		switch (v.getId()) {
			case R.id.rl_all_video:
				// Each tile passes its own ConstantUtil id, so a single PhoneCtrl method serves
				// all four.
				phoneCtrl.allPhoneClicked(getActivity(), ConstantUtil.VIDEO_ID);
				break;
			case R.id.rl_all_image:
				phoneCtrl.allPhoneClicked(getActivity(), ConstantUtil.PHOTO_ID);
				break;
			case R.id.rl_all_music:
				phoneCtrl.allPhoneClicked(getActivity(), ConstantUtil.MUSIC_ID);
				break;
			case R.id.rl_all_doc:
				phoneCtrl.allPhoneClicked(getActivity(), ConstantUtil.FILE_ID);
				break;
		}
	}

	/**
	 * 按下和放开时切换item背景色
	 */
	@SuppressLint("ClickableViewAccessibility") @Override public boolean onTouch(View v, MotionEvent event) {

		//按下
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			// All four tiles get the same grey; the switch only limits the tint to these ids.
			switch(v.getId()){
				case R.id.rl_all_video:
					v.setBackgroundResource(R.color.setting_gray_line);
					break;
				case R.id.rl_all_image:
					v.setBackgroundResource(R.color.setting_gray_line);
					break;
				case R.id.rl_all_music:
					v.setBackgroundResource(R.color.setting_gray_line);
					break;
				case R.id.rl_all_doc:
					v.setBackgroundResource(R.color.setting_gray_line);
					break;
			}
		}
		//放开
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			switch(v.getId()){
				case R.id.rl_all_video:
					v.setBackgroundResource(R.color.white);
					break;
				case R.id.rl_all_image:
					v.setBackgroundResource(R.color.white);
					break;
				case R.id.rl_all_music:
					v.setBackgroundResource(R.color.white);
					break;
				case R.id.rl_all_doc:
					v.setBackgroundResource(R.color.white);
					break;
			}
		}

		// Returning false leaves the event unhandled, so the click listener still fires after the
		// tint.
		return false;
	}

}
