/*
 * Lists the files on the connected device, lets the user open folders, play music and open
 * documents, and lets them download or delete entries chosen by long press. onCreateView finds the
 * views, and initData shows the loading dialog and asks AllFileController for the listing. The
 * controller replies through handler, whose ALLFILE_DEVICE_WHAT case reads the list from
 * MyApplication and rebuilds the adapter. Opening a folder extends the path state kept on the
 * controller (sbPath, path_word, list_path) and reloads through the same handler. The loading
 * dialog is shared by folder loads and document downloads, and cancelling it cancels any device
 * copy in progress.
 */
package com.drarebex.wifispace.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.activity.MusicPlayActivity;
import com.drarebex.wifispace.adapter.AllFileDeviceAdapter;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.AllFileController;
import com.drarebex.wifispace.controller.DeviceController;
import com.drarebex.wifispace.dialog.LoadingDialog;
import com.drarebex.wifispace.entity.DeviceAllFile;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.interfaces.DeviceCancelCopyRequest;
import com.drarebex.wifispace.interfaces.DeviceCopyRequestResponse;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.util.TypeConverUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有文件页面设备
 */
public class AllFileDeviceFragment extends Fragment implements View.OnClickListener {

	private ListView allFileDeviceLV;// 所有文件设备ListView
	private List<DeviceAllFile> allFileDeviceList;// 所有文件设备list
	private AllFileDeviceAdapter allFileDeviceAdapter;// 所有文件设备Adapter
    /**
     * Static, so the bar can be reached without an instance; each initView call overwrites it with
     * the bar from the newest inflated layout.
     */
    public static LinearLayout allFileDeviceBottomBarLL;// 所有文件设备底部编辑栏
	private LinearLayout allFileDeviceBottomDownloadLL;// 所有文件设备底部编辑栏下载
	private LinearLayout allFileDeviceBottomDeleteLL;// 所有文件设备底部编辑栏删除

	private MyApplication application;
	private AllFileController allFileController;// 所有文件控制器

	/**
	 * The entry clicked last; showDoc reads it, so it must be set before showDoc is called.
	 */
	private DeviceAllFile fileBeans;
    /**
     * Null whenever no dialog is active, which is what lets startLoadingAnimator create a new one.
     */
    private LoadingDialog loadingDialog;
    private DeviceController deviceController;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View allFileDeviceFragment = inflater.inflate(R.layout.fragment_allfile_device, container, false);
		initView(allFileDeviceFragment);
		initData(allFileDeviceFragment);
		return allFileDeviceFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	private void initView(View view) {
		allFileDeviceLV = (ListView) view.findViewById(R.id.allFileDeviceLV);
		allFileDeviceBottomBarLL = (LinearLayout) view.findViewById(R.id.allFileDeviceBottomBarLL);
		allFileDeviceBottomDownloadLL = (LinearLayout) view.findViewById(R.id.allFileDeviceBottomDownloadLL);
		allFileDeviceBottomDeleteLL = (LinearLayout) view.findViewById(R.id.allFileDeviceBottomDeleteLL);
	}

	/**
	 * 初始化获取数据
	 */
	private void initData(View view) {
		allFileController = AllFileController.getInstance(view.getContext());
        deviceController = DeviceController.getInstance(getActivity());
		application = MyApplication.getMyApplication();
		// The controller's two lists are replaced by new empty ones before the listing is
		// requested.
		allFileController.mLocalFiles = new ArrayList<>();
		allFileController.mMashionBeans = new ArrayList<>();

		allFileDeviceBottomDownloadLL.setOnClickListener(this);
		allFileDeviceBottomDeleteLL.setOnClickListener(this);

		// Dismissed in the handler's ALLFILE_DEVICE_WHAT case once the listing arrives.
		startLoadingAnimator();
		
		// The result comes back as a message to handler, not as a return value.
		allFileController.getAllFileDevice(handler);

		setListeners();

	}

	/**
	 * 设置监听
	 */
	private void setListeners() {
		// A long press shows the edit bar and passes the pressed entry to addSJ; returning true
		// marks the press as handled.
		allFileDeviceLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                allFileDeviceBottomBarLL.setVisibility(View.VISIBLE);
				allFileController.addSJ(allFileDeviceList.get(position));
				return true;
			}
		});
	}

	/**
	 * 底部编辑栏点击
	 */
	@Override
	public void onClick(View v) {
		// Both actions hide the bar first. Delete is given handler, so the refreshed listing
		// returns as ALLFILE_DEVICE_WHAT and shows the delete-success toast there.
		switch (v.getId()) {
		case R.id.allFileDeviceBottomDownloadLL:
            allFileDeviceBottomBarLL.setVisibility(View.GONE);
			allFileController.allFileDeviceDownload(this);
			break;
		case R.id.allFileDeviceBottomDeleteLL:
            allFileDeviceBottomBarLL.setVisibility(View.GONE);
			allFileController.allFileDeviceDeleteDialog(getActivity(), handler);// 删除选中
			break;

		default:
			break;
		}
	}

	/**
	 * Created as a field initialiser, so it is bound to the looper of the thread that constructs
	 * the fragment.
	 */
	@SuppressLint("HandlerLeak")
	// 1-刷新数据 2-未连接设备
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ConstantUtil.ALLFILE_DEVICE_WHAT:// 获取到设备文件
                stopLoadingAnimator();
				// Reads the list afresh each time and rebuilds the adapter. A null list keeps the
				// previous list and adapter and only shows a toast.
				if (application.getAllFileSbList() != null) {
					allFileDeviceList = application.getAllFileSbList();
					allFileDeviceAdapter = new AllFileDeviceAdapter(getActivity(), allFileDeviceList, listener);
					allFileDeviceLV.setAdapter(allFileDeviceAdapter);
					// A progress dialog that is still showing means this refresh follows a delete,
					// so it is closed and success is reported.
					if (allFileController.progressDialog != null && allFileController.progressDialog.isShowing()) {
						allFileController.progressDialog.dismiss();
						ContextUtil.shortToast(getActivity(), getString(R.string.delete_success));
					}
				} else {
					// isAdded keeps getActivity and the toast off a detached fragment.
					if (AllFileDeviceFragment.this != null && isAdded()) {
						ContextUtil.shortToast(getActivity(), "没有文件！");
					}
				}
				break;
			case ConstantUtil.ALLFILE_NULL_DEVICE_WHAT:

				if (AllFileDeviceFragment.this != null && isAdded()) {
					ContextUtil.shortToast(getActivity(), "未连接设备！");
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * item点击
	 */
    private AllFileDeviceAdapter.OnItemClickListener listener = new AllFileDeviceAdapter.OnItemClickListener() {

		@Override
		public void onItemClicked(int position) {
			allFileDeviceBottomBarLL.setVisibility(View.GONE);

			// Called for every click, before the entry's type is checked.
			allFileController.allFileDeviceBack(AllFileDeviceFragment.this, handler);
			// Stored in the field so that showDoc can use it later.
			fileBeans = allFileDeviceList.get(position);

			if (fileBeans.getFileType() == DeviceAllFile.Type.FOLDER) { // 是文件夹
                startLoadingAnimator();
				// Example: sbPath "/Music" and title "Pop" give "/Music/Pop", which is appended to
				// path_word. list_path gets its last element plus "/" plus url_name, so list_path
				// must not be empty here.
				allFileController.tyy = 1;
                allFileController.sbPath = allFileController.sbPath + "/" + fileBeans.getTitle();
                allFileController.path_word.add(allFileController.sbPath);
                allFileController.list_path.add(allFileController.list_path.get(allFileController.list_path.size() - 1) + "/" + fileBeans.getUrl_name());
				allFileController.loadCurrentDeviceFolder(handler);// 读取文件夹内容
			}else if(fileBeans.getFileType() == DeviceAllFile.Type.MUSIC){ //是音乐
                // beanToList converts only the music entries, in the same order, so the clicked
                // item's index among them is the count of music entries before it.
                playMusic(allFileDeviceList, beanToList(allFileDeviceList.subList(0, position)).size());
            }else if(fileBeans.getFileType() == DeviceAllFile.Type.DOC && fileBeans.getTitle().contains(".")){ //是文档
				showDoc();
			} else {
				LogUtil.e("fileBeans:", "title: " + fileBeans.getTitle() + ", url_name: " + fileBeans.getUrl_name());
				// All remaining types are handed to the controller with the title, url_name and
				// list position.
				allFileController.openDeviceFile(fileBeans.getTitle(), fileBeans.getUrl_name(), getActivity(), position);

			}
		}
	};

	// 播放音乐
	private void playMusic(List<DeviceAllFile> allFileDeviceList,int position){
		// position indexes the music-only list, and every music entry in the listing goes to the
		// player, not just the clicked one.
		Intent palyIntent=new Intent(getActivity(), MusicPlayActivity.class);

		List<DeviceMusic> list = beanToList(allFileDeviceList);
		LogUtil.e("listSize:",""+list.size());
		Bundle bundle = new Bundle();
		// beanToList always builds an ArrayList, so the raw cast holds.
		bundle.putParcelableArrayList("list", (ArrayList) list);
		// The player reads the Bundle under the "params" extra, with the keys "list", "media" and
		// "position".
		bundle.putInt("media", ConstantUtil.STREAM_AUDIO);					//2.表示设备音乐
		bundle.putInt("position", position);
		palyIntent.putExtra("params",bundle);
		startActivity(palyIntent);
	}

	/**
	 * One DeviceMusic per music entry, keeping order. Date comes from getTime and time is left
	 * empty.
	 */
	private List<DeviceMusic> beanToList(List<DeviceAllFile> allFileDeviceList) {
		List<DeviceMusic> list = new ArrayList<>();
		for (DeviceAllFile deviceAllFile:allFileDeviceList) {
			if (deviceAllFile.getFileType() != DeviceAllFile.Type.MUSIC) {
				continue;
			}
			DeviceMusic music = new DeviceMusic();
			music.setDate(deviceAllFile.getTime());
			music.setName(deviceAllFile.getTitle());
			music.setUrlPath(deviceAllFile.getUrlPath());
			music.setTime("");
			list.add(music);
		}
		return list;
	}

	/**
	 *展示文档内容
	 */
	private void showDoc(){
		startLoadingAnimator();

		// The shared copy lists are cleared first, so exactly one file, the clicked entry, is
		// requested.
		copyFileNames.clear();
		copyFilePaths.clear();
		copyFiles.clear();
		copyFileNames.add(fileBeans.getTitle());
		copyFilePaths.add(fileBeans.getUrlPath());
		copyFiles.add(fileBeans);
		deviceController.copyFiles(copyFilePaths, copyFileNames, copyFiles, true,false, new DeviceCopyRequestResponse() {
			@Override
			public void onProgress(int nextState, int progress, int fileIndex, int total) {

			}

			@Override
			public void onFinish(int nextState, int progress, int fileIndex, Boolean cancelable, String onlyFileName) {
				// The dialog closes on every finish, but the file is opened only for the finished
				// state with a true flag.
				stopLoadingAnimator();
				// 272 表示复制完成, cancelable carries the download's result
				if(nextState == ConstantUtil.MSG_DOWNLOAD_FINISH && cancelable){
					TypeConverUtil.openFile(getActivity(), new File(onlyFileName));
				}
			}

			@Override
			public void onError(final int error, int fileIndex, int allRequestCnt, final String currentFileName) {
				// A failed download reports from the task's worker thread
				handler.post(new Runnable() {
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

	/**
	 * A second call while a dialog exists does nothing, so overlapping loads share one dialog.
	 */
	private void startLoadingAnimator() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// A user cancel stops device copies; the response code is ignored.
					deviceController.cancelCopyFiles(new DeviceCancelCopyRequest() {
						@Override
						public void onResponse(int code) {

						}
					});
					stopLoadingAnimator();
					// By now the cancel has already dismissed the dialog, so stopLoadingAnimator
					// sees it not showing and leaves it. The reference is cleared here instead.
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
	 * Refilled by showDoc for each request and passed as a whole to copyFiles.
	 */
	protected List<String> copyFilePaths = new ArrayList<String>();
	protected List<String> copyFileNames = new ArrayList<String>();
	protected List<Object> copyFiles = new ArrayList<Object>();

}
