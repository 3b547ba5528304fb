/*
 * Device document list built on BaseFragment: it supplies the data from MyApplication, its
 * adapter, the DEVICE_FRAGMENT type and DOCUMENT_TYPE. showFile downloads the chosen document
 * through DeviceController and opens it once the download finishes, with a cancellable loading
 * dialog meanwhile.
 */
package com.drarebex.wifispace.fragment;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.drarebex.wifispace.adapter.BaseSwipeAdapter;
import com.drarebex.wifispace.adapter.DeviceDocumentAdapter;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.DeviceController;
import com.drarebex.wifispace.dialog.LoadingDialog;
import com.drarebex.wifispace.entity.DeviceDocument;
import com.drarebex.wifispace.interfaces.DeviceCancelCopyRequest;
import com.drarebex.wifispace.interfaces.DeviceCopyRequestResponse;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.util.TypeConverUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceDocumentFragment extends BaseFragment {

	private DeviceDocumentAdapter deviceDocumentAdapter;
	private ArrayList<DeviceDocument> fileDeviceList;
	private DeviceController deviceController;
	private LoadingDialog loadingDialog;

	@Override
	@NonNull
	public ArrayList<DeviceDocument> getDataList() {
		// Kept in the field because setAdapter and showDocument read it; getDataList must run
		// before either.
		fileDeviceList = application.getEditSbList();// 获取设备的文件list
		return fileDeviceList;
	}

	@Override
	public BaseSwipeAdapter setAdapter(List list) {
		// Built from fileDeviceList, not from the list argument.
		deviceDocumentAdapter = new DeviceDocumentAdapter(getActivity(), fileDeviceList);
		return deviceDocumentAdapter;
	}

	@Override protected void setFragmentType() { fragmentType = DEVICE_FRAGMENT; }

	@Override
	protected List<File> getPhoneSelectedFiles(HashMap hashSet) {
		// Returns null, so no phone-side file list comes from this fragment.
		return null;
	}

	@Override protected int getFileType() {
		return ConstantUtil.DOCUMENT_TYPE;
	}

	@Override protected void showFile(int pos) {
		showDocument(pos);
	}

	/**
	 * position must be a valid index into fileDeviceList; only that one document is requested.
	 */
	private void showDocument(int position){
		copyFileNames.clear();
		copyFilePaths.clear();
		copyFiles.clear();

		DeviceDocument deviceDoc = fileDeviceList.get(position);  // 获取文档
		copyFileNames.add(deviceDoc.getName());	 //copyFileNames
		copyFilePaths.add(deviceDoc.getUrlPath());   //copyFilePaths
		copyFiles.add(deviceDoc);   //copyFiles

		startLoadingAnimator();
		// Assigned right after the dialog opens, before the dialog's cancel listener can use it.
		deviceController = DeviceController.getInstance(getActivity());
		deviceController.copyFiles(copyFilePaths, copyFileNames, copyFiles, false,false, new DeviceCopyRequestResponse() {
			@Override
			public void onProgress(int nextState, int progress, int fileIndex, int total) {

			}

			@Override
			public void onFinish(int nextState, int progress, int fileIndex, Boolean cancelable, String onlyFileName) {
				stopLoadingAnimator();
				// 272 表示复制完成, cancelable carries the download's result
				if(nextState == ConstantUtil.MSG_DOWNLOAD_FINISH && cancelable){
					// The file saved on the phone is opened only for the finished state with a
					// true flag; any other finish just closes the dialog.
					TypeConverUtil.openFile(getActivity(), new File(onlyFileName));
				}
			}

			@Override
			public void onError(final int error, int fileIndex, int allRequestCnt, final String currentFileName) {
				// A failed download reports from the task's worker thread
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						stopLoadingAnimator();
						LogUtil.e("error", error + currentFileName);
						ContextUtil.shortToast(getActivity(), "下载失败");
					}
				});
			}
		});
	}
	private void startLoadingAnimator() {
		LogUtil.i("doc ","startLoadingAnimator "+(loadingDialog==null));
		// Does nothing while a dialog already exists.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					deviceController.cancelCopyFiles(new DeviceCancelCopyRequest() {
						@Override
						public void onResponse(int code) {

						}
					});
					// The cancel has already dismissed the dialog, so only the reference is
					// cleared.
					loadingDialog = null;
				}
			});

			loadingDialog.show();
		}
	}

	private void stopLoadingAnimator() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// Clearing the reference lets the next start build a new dialog.
			loadingDialog = null;
		}
	}

	/**
	 * Cleared and refilled by each showDocument call.
	 */
	protected List<String> copyFilePaths = new ArrayList<String>();
	protected List<String> copyFileNames = new ArrayList<String>();
	protected List<Object> copyFiles = new ArrayList<Object>();
}
