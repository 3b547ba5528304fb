/*
 * A full-screen image viewer that hosts a paging fragment and acts on the page in view: share,
 * copy, rotate or delete. The launching intent's "params" bundle gives the paths, uris, starting
 * uri and a source of "device" or "phone". Device images come from the application's photo list
 * and go through ImageManager downloads and deletes. Phone images arrive as parcelables and are
 * uploaded or deleted from local storage. ImageManager reports back through the listener methods
 * here, which drive a loading dialog for sharing and a progress dialog for copy and delete.
 */
package com.drarebex.wifispace.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.ImageManager;
import com.drarebex.wifispace.dialog.CopyProgressDialog;
import com.drarebex.wifispace.dialog.LoadingDialog;
import com.drarebex.wifispace.dialog.RepetDialog;
import com.drarebex.wifispace.entity.DeviceImage;
import com.drarebex.wifispace.entity.PhoneImage;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.fragment.ImageSwitcherFragment;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.util.TypeConverUtil;
import com.drarebex.wifispace.view.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片查看,可以放大缩小
 */
public class ImageSwitcherActivity extends FragmentActivity implements View.OnClickListener,
		ImageManager.DeviceImageListener, ImageManager.PhoneImageListener {
	private static final String TAG = ImageSwitcherActivity.class.getSimpleName();
	/**
	 * 要显示的照片的路径。
	 */
	private ArrayList<String> paths;
	/**
	 * 要显示的照片的uri.
	 */
	private ArrayList<String> uris;
	/**
	 * 被删除的照片的路径。
	 */
	private ArrayList<String> deletedPaths = new ArrayList<String>();
	/**
	 * Filled in step with deletedPaths by deleteDeviceImage and popped with it on failure, so the
	 * last entry of each names the same image.
	 */
	private ArrayList<String> deletedUris = new ArrayList<String>();
	/**
	 * Phone images removed from local storage; put in the result under "deletedImages" only when
	 * source is "phone".
	 */
	private ArrayList<PhoneImage> deletedPhoneImages = new ArrayList<PhoneImage>();
	/**
	 * 当前显示的照片。
	 */
	private int currentPosition;
	/**
	 * 顶部的标题。
	 */
	TextView tvTitle;

	/** 照片或视频是从那个地方传来的（device或phone） **/
	private String source;
	/**
	 * For the phone source this is replaced by the bundle's list; deletePhoneImage removes from it
	 * and from paths together so their indexes stay matched.
	 */
	List<PhoneImage> phoneImages = new ArrayList<PhoneImage>();
	/**
	 * 图片切换的fragment。
	 */
	ImageSwitcherFragment fragment;
	FrameLayout lyImageSwitcher;
	/**
	 * 顶部的menu条
	 */
	private RelativeLayout rl_top_bar;
	/**
	 * 底部的menu条
	 */
	private LinearLayout ll_menu;
	private ImageButton iv_back;
	/**
	 * 显示大图
	 */
	private PhotoView currentImageView;
	/**
	 * 根布局
	 */
	private RelativeLayout ll_root_view;
	/**
	 * 正在下载的弹窗
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Created lazily by showProgressDialog and set back to null on dismiss or cancel, so null
	 * means no copy or delete progress is showing.
	 */
	private CopyProgressDialog copyProgressDialog;
	/**
	 * 图片管理者
	 */
	private ImageManager imageManager;
	/**
	 * Device-source entities, read by currentPosition in copy to get the url and name of the page
	 * in view.
	 */
	private List<DeviceImage> images = new ArrayList<DeviceImage>();
	/**
	 * One builder is kept and reused; showRepetDialog makes a new dialog from it each time.
	 */
	private RepetDialog.Builder repetBuilder;
	private RepetDialog repetDialog;
	/**
	 * True while the bars are hidden; a page tap flips it, and back first turns it off instead of
	 * leaving.
	 */
	private boolean fullScreen = false;
	private List<String> downloadPath = new ArrayList<String>();
	/**
	 * True while a device image is being downloaded only to be shared; download callbacks then
	 * skip the progress dialog and onDownloadDone shares the file. Cleared on done, on error, or
	 * when the loading dialog is cancelled.
	 */
	private boolean shareFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData writes to tvTitle.
		setContentView(R.layout.activity_image_switcher);
		initView();
		initData();
	}

	/**
	 * Only builds a dialog when none exists, so later calls keep the first title and isDelete
	 * flag. Cancelling stops both device task and upload and clears the field so the next call
	 * builds afresh.
	 */
	private void showProgressDialog(int resId, boolean isDelete) {
		if (copyProgressDialog == null) {
			copyProgressDialog = new CopyProgressDialog(this, isDelete);
			copyProgressDialog.show(resId, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					imageManager.cancelDeviceTask();
					imageManager.cancelUpload();
					copyProgressDialog = null;
				}
			});
		}
	}

	private void dismissProgressDialog() {
		if (copyProgressDialog != null && copyProgressDialog.isShowing()) {
			copyProgressDialog.dismiss();
			copyProgressDialog = null;
		}
	}

	public void initData() {
		imageManager = ImageManager.getInstance(this);
		imageManager.setDeviceImageListener(this);
		imageManager.setPhoneImageListener(this);
		repetBuilder = new RepetDialog.Builder(this);
		// The "params" bundle is needed: it is both the fragment's arguments and the source of
		// every list read below.
		Bundle bundle = getIntent().getBundleExtra("params");
		fragment = new ImageSwitcherFragment();
		fragment.setArguments(bundle);
		fragment.setImageSelectedListener(new ImageSwitcherFragment.onImageSelectChangedListener() {
			@Override
			public void onPageChanged(int index, int total, PhotoView view) {
				// The fragment reports a 1-based index: page 3 of 10 sets currentPosition to 2 and
				// the title to "3/10".
				currentPosition = index - 1;
				tvTitle.setText(index + "/" + total);
				currentImageView = view;
			}

			@Override
			public void onPageClicked(View v) {
                currentImageView = (PhotoView)v;
				fullScreen = !fullScreen;
				dismissMenu(fullScreen);
			}
		});
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.add(R.id.ly_img_switcher, fragment);
		trans.commit();
		paths = bundle.getStringArrayList("paths");
		uris = bundle.getStringArrayList("uris");
		String currentUri = bundle.getString("currentUri");
		source = bundle.getString("source");
		// source must not be null; any value other than "device" is handled as phone here.
		if (source.equals("device")) {
			images = ((MyApplication) getApplication()).getPhotoSbList();
		} else {
			phoneImages = bundle.getParcelableArrayList("images");
			for (PhoneImage phoneImage : phoneImages) {
				LogUtil.e(TAG, phoneImage.getContentUrl() + "\r\n" + phoneImage.getPath());
			}
			Log.i("phone image", "len " + phoneImages.size());
		}
		// With no starting uri the first image is shown; otherwise its index in uris is used, e.g.
		// uris [a, b, c] and currentUri b give position 1 and title "2/3".
		if (currentUri == null) {
			currentPosition = 0;
		} else {
			currentPosition = uris.indexOf(currentUri);
		}
		tvTitle.setText((currentPosition + 1) + "/" + paths.size());
	}

	/**
	 * 隐藏或显示menu。
	 * 
	 * @param dismiss true隐藏menu并全屏,false显示menu
	 */
	private void dismissMenu(boolean dismiss) {
		ll_root_view.setBackgroundColor(dismiss ? Color.BLACK : Color.WHITE);
		anim(dismiss, true, rl_top_bar);
		anim(dismiss, false, ll_menu);
		ContextUtil.fullScreen(this, dismiss, Color.WHITE);
	}

	/**
	 * gone true slides the bar out toward its edge, false slides it in. Visibility changes only
	 * when the animation ends, so a bar stays visible while sliding out.
	 */
	private void anim(final boolean gone, boolean top, final View v) {
		Animation anim;
		if (!gone) {
			anim = AnimationUtils.loadAnimation(this, top ? R.anim.in_from_top : R.anim.in_from_bottom);
		}else{
			anim = AnimationUtils.loadAnimation(this, top ? R.anim.out_to_top : R.anim.out_to_bottom);
		}

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(gone ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		anim.setInterpolator(new LinearInterpolator());
		v.startAnimation(anim);
		// Full screen allows zoom from 0.4 to 3.0; with the bars shown the range is 0.9 to 1.1,
		// which nearly locks the zoom.
		if(currentImageView != null){
			currentImageView.setMinimumScale(gone ? 0.4f : 0.9f);
			currentImageView.setMediumScale(1.0f);
			currentImageView.setMaximumScale(gone ? 3.0f : 1.1f);
		}
	}

	public void initView() {
		lyImageSwitcher = (FrameLayout) findViewById(R.id.ly_img_switcher);
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll_root_view = (RelativeLayout) findViewById(R.id.rl_root_view);
		iv_back = (ImageButton) findViewById(R.id.iv_back_img_switcher);
		findViewById(R.id.iv_back_img_switcher).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_copy).setOnClickListener(this);
		findViewById(R.id.tv_rotate).setOnClickListener(this);
		findViewById(R.id.tv_delete).setOnClickListener(this);
	}

	// back
	public void goBack(View view) {
		// Builds the same result as the back paths but calls finish directly; the "param" bundle
		// is added only for the phone source.
		Intent i = new Intent();
		i.putStringArrayListExtra("deletedPaths", deletedPaths);
		i.putStringArrayListExtra("deletedUris", deletedUris);
		Bundle bundle = new Bundle();
		if (source.equals("phone")) {
			bundle.putParcelableArrayList("deletedImages", deletedPhoneImages);
			i.putExtra("param", bundle);
		}
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_img_switcher:
			// In full screen, back only brings the bars back and stays on the current image.
			if (fullScreen){
				fullScreen = fullScreen ? false : true;
				dismissMenu(false);
			}else{
				Intent i = new Intent();
				i.putStringArrayListExtra("deletedPaths", deletedPaths);
				i.putStringArrayListExtra("deletedUris", deletedUris);
				Bundle bundle = new Bundle();
				if (source.equals("phone")) {
					bundle.putParcelableArrayList("deletedImages", deletedPhoneImages);
					i.putExtra("param", bundle);
				}
				setResult(RESULT_OK, i);
				super.onBackPressed();
			}
			break;
		case R.id.tv_share:
			share();
			break;
		case R.id.tv_rotate:
			rotate();
			break;
		case R.id.tv_delete:
			delete();
			break;
		case R.id.tv_copy:
			copy(true);
			break;
		default:
			break;
		}
	}

	private void delete() {
		if (source.equals("device")) {
			beforeDeleteDeviceImage();
		} else if (source.equals("phone")) {
			beforeDeletePhoneImage();
		}
	}

	private void beforeDeleteDeviceImage() {
		ContextUtil.showTipDialog(this, R.string.make_sure_delete, true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDeviceImage();
			}
		});
	}

	/**
	 * Records the path and uri before the request so onDeviceDeleteDone can remove the last
	 * recorded entries, and onDeviceDeleteFailure can pop them.
	 */
	private void deleteDeviceImage() {
		List<String> path = new ArrayList<>();
		path.add(paths.get(currentPosition));
		deletedPaths.addAll(path);
		deletedUris.add(uris.get(currentPosition));
		imageManager.deleteDeviceImages(path);
	}

	private void beforeDeletePhoneImage() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.make_sure_delete)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePhoneImage();
					}
				}).setNegativeButton(R.string.cancel, null).create();
		alertDialog.show();
	}

	private void deletePhoneImage() {
		PhoneImage phoneImage = phoneImages.get(currentPosition);
		File f = new File(phoneImage.getPath());
		// The outcome of phoneImage.delete decides between updating the lists and showing the
		// failure toast.
		if (phoneImage.delete()) {
			ContextUtil.updateGallery(this, phoneImage.getPath());
			// Sends a media scan broadcast for the removed file as well as updating the gallery.
			Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(f);
			media.setData(contentUri);
			this.sendBroadcast(media);
			try {
				// Waits 100 ms on the calling thread after the broadcast before the lists and
				// pages change.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			deletedPhoneImages.add(phoneImage);
			// Removes by equality, not by index. paths follows, so copy and share keep to the pages.
			phoneImages.remove(phoneImage);
			paths.remove(phoneImage.getPath());
			fragment.onImageDeleted(phoneImage.getPath());
			// currentPosition is left as it was while the count drops: deleting page 3 of 5 shows
			// "3/4".
			tvTitle.setText((currentPosition + 1) + "/" + phoneImages.size());
			ContextUtil.shortToast(this, R.string.delete_success);
		} else {
			ContextUtil.shortToast(this, R.string.delete_failed);
		}
	}

	private void rotate() {
		// If no page callback has supplied a view yet, it is looked up from the fragment; each tap
		// turns it by another 90 degrees.
		if (currentImageView == null) {
			currentImageView = fragment.getCurrentPhotoView(currentPosition);
		}
		if (currentImageView != null) {
			currentImageView.setRotationBy(90);
		}
	}

	/**
	 * judgeRepet is passed on to ImageManager: true from the copy button, false when sharing or
	 * after the user picks overwrite in the repeat dialog. A device image is downloaded using its
	 * url and name, and a phone image is uploaded only while the device is connected or
	 * connecting.
	 */
	private void copy(boolean judgeRepet) {
		if (source.equals("device")) {
			List<String> uris = new ArrayList<>();
			uris.add(images.get(currentPosition).getUrlPath());
			List<String> paths = new ArrayList<>();
			paths.add(images.get(currentPosition).getName());
			List<Object> files = new ArrayList<>();
			files.add(images.get(currentPosition));
			imageManager.downloadImages(uris, paths, files, judgeRepet);
		} else if (source.equals("phone")) {
			if (MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTED
					&& MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTING) {
				ContextUtil.shortToast(this, R.string.device_disconnected);
			} else {
				List<File> files = new ArrayList<>();
				files.add(new File(paths.get(currentPosition)));
				imageManager.uploadImages(files, judgeRepet);
			}
		}
	}

	/**
	 * A device image is downloaded first and shared in onDownloadDone; a phone image at once.
	 */
	private void share() {
		if (source.equals("device")) {
			// Set before copy starts, so every download callback already sees the share mode.
			shareFlag = true;
			showLoading();
			copy(false);
		} else if (source.equals("phone")) {
			TypeConverUtil.shareFiles(this, Collections.singletonList(paths.get(currentPosition)));
		}
	}

	/**
	 * It can be cancelled with back but not by an outside touch. Cancelling stops the device task
	 * and clears shareFlag.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					imageManager.cancelDeviceTask();
					loadingDialog = null;
					shareFlag = false;
				}
			});
			loadingDialog.show();
		}
	}

	/** 将loading dialog放下 **/
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void showRepetDialog(View.OnClickListener conFirmListener, View.OnClickListener cancelListener) {
		// Kept in a field so the button listeners in onRepetDialog can dismiss it.
		repetDialog = repetBuilder.setMessage(getString(R.string.repet))
				.setPositiveButton(getString(R.string.cover), conFirmListener)
				.setNegativeButton(getString(R.string.cancel), cancelListener).createTwoButtonDialog();
		repetDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Same result-building as the back button in onClick; the two paths are kept matching.
		if (fullScreen){
			fullScreen = !fullScreen;
			dismissMenu(false);
		}else{
			Intent i = new Intent();
			i.putStringArrayListExtra("deletedPaths", deletedPaths);
			i.putStringArrayListExtra("deletedUris", deletedUris);
			Bundle bundle = new Bundle();
			if (source.equals("phone")) {
				bundle.putParcelableArrayList("deletedImages", deletedPhoneImages);
				i.putExtra("param", bundle);
			}
			setResult(RESULT_OK, i);
			super.onBackPressed();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDeviceFileRefreshed() {
	}

	@Override
	public void onDeviceDisconnected(List<String> selectedPaths) {
	}

	@Override
	public void onRepetDialog() {
		// Overwrite runs copy again with judgeRepet false for either source. Cancel closes the
		// dialogs and stops the device task.
		showRepetDialog(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				repetDialog.dismiss();
				copy(false);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				repetDialog.dismiss();
				dismissProgressDialog();
				imageManager.cancelDeviceTask();
			}
		});
	}

	@Override
	public void onImagesDownloading(int currentIndex, String imageName, String size) {
		// Only a plain copy shows progress; total and index are fixed at 1 because copy asks for
		// one image at a time.
		if (!shareFlag) {
			showProgressDialog(R.string.copy_to_phone, false);
			copyProgressDialog.setTotal(1);
			copyProgressDialog.setCurrentIndex(1);
			copyProgressDialog.setOperatingName(imageName + " :" + size);
		}
	}

	@Override
	public void onDownloadProgress(int progress) {
		if (copyProgressDialog != null && !shareFlag) {
			copyProgressDialog.setProgress(progress);
		}
	}

	@Override
	public void onDownloadError(String errorName) {
		ContextUtil.shortToast(this, errorName + " " + getString(R.string.download_err));
		// Clears share mode so a later download is handled as a plain copy.
		shareFlag = false;
	}

	@Override
	public void onDownloadDone(int success, int total, List<String> downloadPath) {
		this.downloadPath = downloadPath;
		// Each downloaded file is added to the gallery whether it is being shared or copied.
		if (downloadPath != null && downloadPath.size() > 0) {
			for (String path : downloadPath) {
				ContextUtil.updateGallery(this, path);
			}
		}
		if (shareFlag) {
			shareFlag = false;
			dismissLoading();
			// copy requests a single image, so the downloaded path is the one shared.
			TypeConverUtil.shareFiles(this, downloadPath);
		} else {
			dismissProgressDialog();
			// A plain copy ends with a toast built from the success and total counts and the image
			// folder.
			ContextUtil.customToast(this, success, total, ConstantUtil.PATH_IMAGE);
		}

	}

	@Override
	public void onImageDeleting(String deletingName, int currentIndex, int totalNum) {
		// Uses the progress dialog in delete mode; totals are 1 because one image is deleted per
		// request.
		showProgressDialog(R.string.deleting, true);
		copyProgressDialog.setTotal(1);
		copyProgressDialog.setCurrentIndex(1);
		copyProgressDialog.setOperatingName(deletingName);
	}

	@Override
	public void onDeviceDeleteDone(int success, int total) {
		// Removes the last recorded path and uri, which belong to the single image just sent for
		// deletion. The fragment is told by uri here, while phone deletes pass a path. At position
		// 4 of 6 the title becomes "5/5".
		dismissProgressDialog();
		if (deletedPaths.size() != 0) {
			String path = deletedPaths.get(deletedPaths.size() - 1);
			LogUtil.i(TAG, "delete success " + path);
			paths.remove(path);
		}
		if (deletedUris.size() != 0) {
			uris.remove(deletedUris.get(deletedUris.size() - 1));
			fragment.onImageDeleted(deletedUris.get(deletedUris.size() - 1));
		}
		tvTitle.setText((currentPosition + 1) + "/" + paths.size());
	}

	@Override
	public void onDeviceDeleteSuccess(String path, int currentIndex) {
		ContextUtil.shortToast(this, R.string.delete_success);
	}

	@Override
	public void onDeviceDeleteFailure(String name, int currentIndex) {
		ContextUtil.shortToast(this, R.string.delete_failed);
		// Pops the entries added by deleteDeviceImage so the returned lists hold only images that
		// were deleted.
		deletedPaths.remove(deletedPaths.size() - 1);
		deletedUris.remove(deletedUris.size() - 1);
	}

	@Override
	public void onUploadPreparing(int total) {
		// Opens the dialog with the preparing title; onUploadStart then changes the title once the
		// transfer begins.
		showProgressDialog(R.string.copy_to_device_pre, false);
	}

	@Override
	public void onProgressChanged(int percent, int index, String name, String size) {
		// The dialog may have been cancelled mid-upload, so updates are skipped when it is null.
		if (copyProgressDialog != null) {
			copyProgressDialog.setOperatingName(name + " :" + size);
			copyProgressDialog.setCurrentIndex(index);
			copyProgressDialog.setProgress(percent);
		}
	}

	@Override
	public void onUploadStart() {
		if (copyProgressDialog != null) {
			copyProgressDialog.setTile(R.string.copy_to_device);
			copyProgressDialog.setTotal(1);
			copyProgressDialog.setCurrentIndex(1);
		}
	}

	@Override
	public void onDeviceLowMemory() {
		// Closes the dialog and stops the upload before telling the user the device has no room.
		dismissProgressDialog();
		imageManager.cancelUpload();
		ContextUtil.shortToast(this, R.string.device_low_memory);
	}

	@Override
	public void onUploadFinish() {
		// Only closes the dialog; the result toast comes from onUploadSuccess or onUploadFailure.
		dismissProgressDialog();
	}

	@Override
	public void onUploadRetry() {

	}

	@Override
	public void onUploadSuccess(int success, int total) {
		ContextUtil.shortToast(this, R.string.copy_finished);
	}

	@Override
	public void onUploadFailure(int success, int total, String msg) {
		ContextUtil.shortToast(this, R.string.copy_failed);
	}
}
