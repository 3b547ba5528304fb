/*
 * Shows the images held on a connected device as a 4-column grid split by group headers, and lets
 * the user select images to copy to the phone, share, or delete on the device. Each action goes
 * through the ImageManager singleton, which answers through the DeviceImageListener callbacks
 * below. Those callbacks drive one shared progress dialog and, when a job ends, leave selection
 * mode. The title-bar views and the refresh layout are looked up on the host activity rather than
 * in this fragment's layout, so restore, onResume and onHiddenChanged reset or show them as the
 * fragment comes and goes. initView must run before initData, because initData uses the
 * recyclerView that initView finds.
 */
package com.drarebex.wifispace.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.activity.ImageSwitcherActivity;
import com.drarebex.wifispace.adapter.DeviceGroupImageAdapter;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.ImageManager;
import com.drarebex.wifispace.dialog.CopyProgressDialog;
import com.drarebex.wifispace.dialog.RepetDialog;
import com.drarebex.wifispace.entity.DeviceImage;
import com.drarebex.wifispace.interfaces.Mode;
import com.drarebex.wifispace.interfaces.OnItemCheckedChangedListener;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.FileTypeUtil;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.util.TypeConverUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * @ClassName: DeviceImageFragment
 * @Description: 设备里相册的显示界面
 */
public class DeviceImageFragment extends Fragment implements View.OnClickListener, ImageManager.DeviceImageListener {

    private static final String TAG = DeviceImageFragment.class.getSimpleName();
    /**
     * Request code for the image viewer; onActivityResult reads deleted paths only for this code.
     */
    private static final int REQUEST_SHOW_IMAGE = 2;
    private TextView tv_select_all, tv_select, tv_share, tv_copy, tv_delete, tv_center_title;
    private RecyclerView recyclerView;
    private LinearLayout ll_top_phone_device;
    private PopupWindow popMenu;
    private ImageView iv_back;
    private DeviceGroupImageAdapter deviceImageAdapter;
    private View popMenuView;
    private List<DeviceImage> imageList;

    private MyApplication application;
    /**
     * Paths reported one at a time by onDeviceDeleteSuccess during a device delete; handed to the
     * adapter and cleared in onDeviceDeleteDone.
     */
    private List<String> deletePaths = new ArrayList<>();
    private ImageManager imageManager;
    private boolean isCancelDownload = false; //是否处于取消状态
    private boolean shareFlag = false; //下载是为了分享
    /**
     * Written by onImagesDownloading; after a cancel, deleteUnfinishFile removes phone files from
     * this index onward.
     */
    private int copyCurrentIndex; //拷贝进度
    private List<String> downloadPaths = new ArrayList<>();
    private CopyProgressDialog copyProgressDialog;
    /**
     * Kept for the fragment's life so every duplicate-file prompt reuses it; repetDialog holds the
     * last dialog built so its buttons can dismiss it.
     */
    private RepetDialog.Builder repetBuilder;
    private RepetDialog repetDialog;
    private SwipeRefreshLayout refreshList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View photoDeviceFragment = inflater.inflate(R.layout.fragment_device_image, container, false);
        initView(photoDeviceFragment);
        initData();
        return photoDeviceFragment;
    }

    /**
     * 初始化界面控件
     */
    private void initView(View view) {
        // Found on the activity, not in the inflated view, so these views belong to the host
        // screen and outlive this fragment's layout.
        refreshList = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_list);
        refreshList.setColorSchemeResources(R.color.main_notselected_green, R.color.refresh_green);
        refreshList.setEnabled(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_device_image);
        ll_top_phone_device = (LinearLayout) getActivity().findViewById(R.id.ll_top_phone_device);
        tv_center_title = (TextView) getActivity().findViewById(R.id.tv_center_title);
        tv_select_all = (TextView) getActivity().findViewById(R.id.tv_select_all);
        tv_select = (TextView) getActivity().findViewById(R.id.tv_select);
        tv_select.setVisibility(View.VISIBLE);
        tv_center_title.setText(R.string.device_album);
        iv_back = (ImageView) getActivity().findViewById(R.id.iv_back);
        // The share, copy and delete menu is inflated once here and reused by each PopupWindow
        // that showEditImagePop builds.
        popMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_group_layout, null);
        tv_share = (TextView) popMenuView.findViewById(R.id.tv_share);
        tv_copy = (TextView) popMenuView.findViewById(R.id.tv_copy);
        tv_delete = (TextView) popMenuView.findViewById(R.id.tv_delete);

        tv_select.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        // Pull-to-refresh is enabled only when scrolling stops at the top, where
        // canScrollVertically(-1) is false, and not while selecting. Elsewhere a downward swipe
        // scrolls the grid instead of refreshing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.canScrollVertically(-1)) {
                        refreshList.setEnabled(false);
                    } else if (deviceImageAdapter.getMode() != Mode.SELECTION) {
                        refreshList.setEnabled(true);
                    }
                }
            }
        });

        // A successful refresh answers through onDeviceFileRefreshed, which stops the spinner and
        // reloads the grid.
        refreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 设备未连接时提示
                if (!imageManager.refreshDevice()) {
                    ContextUtil.shortToast(getActivity(), R.string.device_disconnected);
                }
            }
        });


    }

    /**
     * 初始化相册数据,设置adapter
     */
    private void initData() {
        // The manager is a shared singleton; registering this fragment sends its device callbacks
        // here.
        imageManager = ImageManager.getInstance(getActivity());
        imageManager.setDeviceImageListener(this);
        repetBuilder = new RepetDialog.Builder(getActivity());
        application = (MyApplication) getActivity().getApplication();
        // The list is owned by the application and fetched again in onDeviceFileRefreshed; a null
        // list becomes an empty one so the adapter always gets a list.
        imageList = application.getPhotoSbList();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        deviceImageAdapter = new DeviceGroupImageAdapter(getActivity(), imageList);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An image followed by a group header takes the columns left in its row, so the
                // header starts a new row. With index 5 in its group, 5 % 4 = 1 gives a span of 3;
                // with index 4, 4 % 4 = 0 gives 4. The bound check keeps the last position from
                // reading past the end, and every other item takes one column.
                int spanSize = 1;
                if (position < deviceImageAdapter.getItemCount() - 1
                        && deviceImageAdapter.getItemViewType(position + 1) == ConstantUtil.GROUP_ITEM) {
                    spanSize = 4 - deviceImageAdapter.getIndexInGroup(position) % 4;
                    if (spanSize == 0) {
                        spanSize = 4;
                    }
                }
                return spanSize;
            }
        });
        recyclerView.setAdapter(deviceImageAdapter);
        // 在选择模式下选中一张图片的监听
        deviceImageAdapter.setOnItemCheckedChangedListener(new OnItemCheckedChangedListener() {
            @Override
            public void onItemCheckChanged(View chBox, boolean isChecked, Object item,
                                           String path) {
                // Recomputed from the adapter on every change; once every image is selected the
                // button reads invert.
                if (getSelectedImageCount() == imageList.size()) {
                    tv_select_all.setText(R.string.invert);
                } else {
                    tv_select_all.setText(R.string.select_all);
                }
                tv_center_title.setText(getString(R.string.selected)
                        + getSelectedImageCount() + getString(R.string.images));
            }

            @Override
            public void onShowPicture(String uri) {
                showImage(uri);
            }
        });
        // Thumbnail loading pauses while the grid moves and resumes only when scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    deviceImageAdapter.startLoadImage();
                } else {
                    deviceImageAdapter.pauseLoadImage();
                }
            }
        });
    }

    /**
     * 显示图片
     */
    private void showImage(String uri) {
        // Sends the local path and URL of every image as two parallel lists in list order, plus
        // the tapped URL, so the viewer can page through all images from that one.
        Bundle bundle = new Bundle();
        List<String> pathList = new ArrayList<>();
        List<String> uris = new ArrayList<>();
        for (DeviceImage bean : imageList) {
            pathList.add(bean.getPath());
            uris.add(bean.getUrlPath());
        }
        bundle.putStringArrayList("paths", (ArrayList<String>) pathList);
        bundle.putStringArrayList("uris", (ArrayList<String>) uris);
        bundle.putString("source", "device");
        bundle.putString("currentUri", uri);
        Intent intent = new Intent(getActivity(), ImageSwitcherActivity.class);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, REQUEST_SHOW_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult");
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SHOW_IMAGE) {
            // Registers this fragment again so the manager's callbacks come back here after the
            // viewer.
            imageManager = ImageManager.getInstance(getActivity());
            imageManager.setDeviceImageListener(this);
            List<String> deletedPaths = data.getStringArrayListExtra("deletedPaths");
            // Paths deleted in the viewer are marked selected in the adapter, then the list is
            // passed to refresh to update the grid.
            if (deletedPaths != null && deletedPaths.size() > 0) {
                for (String path : deletedPaths) {
                    LogUtil.i(TAG, "onActivityResult:" + path);
                    deviceImageAdapter.addSelected(path);
                }
                deviceImageAdapter.refresh(deletedPaths);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_select:
                // 设置图片为可多选状态
                if (deviceImageAdapter.getMode() == Mode.SELECTION) { // 取消
                    dismissEditPop(false);
                    tv_center_title.setVisibility(View.GONE);
                    ll_top_phone_device.setVisibility(View.VISIBLE);
                } else { // 多选状态
                    // Entering selection mode swaps the back button and top device bar for
                    // select-all and the title, then opens the bottom menu, which also turns off
                    // pull-to-refresh.
                    deviceImageAdapter.setMode(Mode.SELECTION);
                    tv_select.setText(R.string.cancel);
                    tv_select_all.setVisibility(View.VISIBLE);
                    tv_center_title.setVisibility(View.VISIBLE);
                    iv_back.setVisibility(View.GONE);
                    ll_top_phone_device.setVisibility(View.GONE);
                    showEditImagePop();
                }
                break;
            case R.id.tv_select_all:
                // 全选或全不选
                if (deviceImageAdapter.isAllSelected() || getSelectedImageCount() == imageList.size()) {
                    tv_select_all.setText(R.string.select_all);
                    deviceImageAdapter.cancelAllSelected(false);
                    tv_center_title.setText(R.string.please_select);
                } else {
                    tv_select_all.setText(R.string.invert);
                    deviceImageAdapter.setAllSelected();
                    tv_center_title.setText(getString(R.string.selected)
                            + getSelectedImageCount() + getString(R.string.images));
                }
                break;
            case R.id.tv_copy:
                if (getSelectedImageCount() == 0) {
                    ContextUtil.shortToast(getActivity(), R.string.at_least_one);
                } else {
                    // shareFlag tells onDownloadDone whether to share the copied files; passing
                    // true lets the manager check for files already on the phone and call
                    // onRepetDialog.
                    shareFlag = false;
                    download(true);
                }
                break;
            case R.id.tv_share:
                // Shared once downloaded to the phone, in onDownloadDone.
                if (getSelectedImageCount() == 0) {
                    ContextUtil.shortToast(getActivity(), R.string.at_least_one);
                } else {
                    shareFlag = true;
                    download(true);
                }
                break;
            case R.id.tv_delete:
                if (getSelectedImageCount() == 0) {
                    ContextUtil.shortToast(getActivity(), R.string.at_least_one);
                } else {
                    makeSureDelete();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 下载文件到手机
     */
    private void download(boolean judgeRepet) {
        // Sends the adapter's selected URLs, names and files; judgeRepet false is used only after
        // the user confirms the duplicate prompt.
        imageManager.downloadImages(deviceImageAdapter.getSelectedUrls(), deviceImageAdapter.getSelectedNames(),
                deviceImageAdapter.getSelectedFiles(), judgeRepet);

    }


    /**
     * 显示进度条
     */
    private void showProgressDialog(int resId, boolean isDelete) {
        // Keeps the screen on for the job. Only the first call builds and shows the dialog, so
        // per-file callbacks update the same one. On cancel, the flag set here makes
        // onDownloadError remove partial files, and nulling the field lets the next job build a
        // new dialog.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (copyProgressDialog == null) {
            copyProgressDialog = new CopyProgressDialog(getActivity(), isDelete);
            copyProgressDialog.show(resId, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancelDownload = true;
                    imageManager.cancelDeviceTask();
                    copyProgressDialog = null;
                }
            });
        }
    }

    /**
     * 隐藏进度条
     */
    private void dismissCopyDialog() {
        // The screen-on flag is cleared every time, but the dialog is dismissed only if it is
        // still showing.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (copyProgressDialog != null && copyProgressDialog.isShowing()) {
            copyProgressDialog.dismiss();
            copyProgressDialog = null;
        }
    }

    /**
     * 显示重复选择文件弹出框
     */
    private void showRepetDialog(View.OnClickListener conFirmListener,
                                 View.OnClickListener cancelListener) {
        repetDialog = repetBuilder.setMessage(getString(R.string.repet))
                .setPositiveButton(getString(R.string.cover), conFirmListener)
                .setNegativeButton(getString(R.string.cancel), cancelListener)
                .createTwoButtonDialog();
        repetDialog.show();

    }

    /**
     * 提醒删除警告框
     */
    private void makeSureDelete() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.hint)
                .setMessage(getString(R.string.sure_to_delete))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelectedImages();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the delete also leaves selection mode and clears the
                                // selection.
                                dismissEditPop(false);
                            }
                        }).create().show();
    }

    /**
     * 删除选中的图片
     */
    private void deleteSelectedImages() {
        // A false return is shown as disconnected; progress and results arrive through
        // onImageDeleting and the delete callbacks.
        if (!imageManager.deleteDeviceImages(deviceImageAdapter.getSelectedPaths())) {
            ContextUtil.shortToast(getActivity(), R.string.device_disconnected);
        }
    }


    /**
     * 显示改变图片模式的底部弹框
     */
    private void showEditImagePop() {
        popMenu = new PopupWindow(popMenuView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popMenu.setOutsideTouchable(true);
        popMenu.setAnimationStyle(R.style.PopAnim);
        popMenu.setBackgroundDrawable(null);
        // Not focusable, so the grid behind still receives taps for selecting; the interceptor
        // consumes ACTION_OUTSIDE so those taps do not dismiss the menu, which closes only through
        // dismissEditPop.
        popMenu.setFocusable(false);
        popMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_OUTSIDE;
            }
        });
        popMenu.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        tv_center_title.setText(R.string.please_select);

        popMenu.showAtLocation(tv_select, Gravity.BOTTOM, 0, 0);
        // Pull-to-refresh stays off while selecting; dismissEditPop turns it back on.
        refreshList.setEnabled(false);
    }

    /**
     * 退出选择模式
     */
    private void dismissEditPop(boolean delete) {
        // Puts the adapter and every title-bar view back in normal mode. The delete flag goes to
        // cancelAllSelected, and every caller in this class passes false.
        deviceImageAdapter.setMode(Mode.NORMAL);
        tv_center_title.setText(R.string.device_album);
        tv_center_title.setVisibility(View.GONE);
        ll_top_phone_device.setVisibility(View.VISIBLE);
        tv_select.setText(R.string.select);
        tv_select_all.setText(R.string.select_all);
        tv_select_all.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        deviceImageAdapter.cancelAllSelected(delete);
        if (popMenu != null && popMenu.isShowing()) {
            popMenu.dismiss();
            // Nulling popMenu lets onBackPressed see that selection mode has ended.
            popMenu = null;
        }
        refreshList.setEnabled(true);
    }

    /**
     * @return 选择了多少张图片
     */
    private int getSelectedImageCount() {
        // Counts the adapter's own selection, not imageList.
        return deviceImageAdapter.getSelectedImages().size();
    }

    @Override
    public void onStop() {
        super.onStop();
        restore();
    }

    /**
     * 还原最初选择模式界面
     */
    private void restore() {
        // Resets only the title-bar views and hides the select button, which onResume and
        // onHiddenChanged show again; adapter mode and the bottom menu are left as they are.
        iv_back.setVisibility(View.VISIBLE);
        ll_top_phone_device.setVisibility(View.VISIBLE);
        tv_select_all.setText(R.string.select_all);
        tv_select_all.setVisibility(View.GONE);
        tv_select.setVisibility(View.GONE);
        tv_center_title.setVisibility(View.GONE);

    }

    /**
     * 是否可返回,处于选择模式时先退出选择模式
     */
    public boolean onBackPressed() {
        // Returns false when back was used to leave selection mode and true when the caller may
        // handle back itself; selection mode is detected by the menu being shown.
        if (popMenu != null && popMenu.isShowing()) {
            dismissEditPop(false);
            return false;
        }
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            restore();
        } else {
            // Reloads the device list each time the fragment is shown; the result arrives in
            // onDeviceFileRefreshed.
            imageManager.refreshDevice();
            tv_select.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        tv_select.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeviceFileRefreshed() {
        refreshList.setRefreshing(false);
        imageList = application.getPhotoSbList();
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        deviceImageAdapter.setData(imageList);
    }

    @Override
    public void onDeviceDisconnected(List<String> downloadPaths) {
        // Toasts only when the callback carries no path list.
        if (downloadPaths == null) {
            ContextUtil.shortToast(getActivity(), R.string.device_disconnected);
        }
    }

    @Override
    public void onRepetDialog() {
        // Confirm closes the prompt and repeats the download without the duplicate check; cancel
        // closes both dialogs and stops the manager's task.
        showRepetDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repetDialog.dismiss();
                download(false);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repetDialog.dismiss();
                dismissCopyDialog();
                imageManager.cancelDeviceTask();
            }
        });
    }

    @Override
    public void onImagesDownloading(int currentIndex, String imageName, String size) {
        // Saved so that after a cancel, deleteUnfinishFile knows which file was in progress.
        copyCurrentIndex = currentIndex;
        onDownloading(currentIndex, imageName, size);
    }


    private void onDownloading(int currentIndex, String imageName, String size) {
        LogUtil.e("currentIndex", currentIndex + "'");
        showProgressDialog(R.string.copy_to_phone, false);
        // The total is the adapter's selected count, read again on each callback.
        copyProgressDialog.setTotal(deviceImageAdapter.getSelectedImages().size());
        copyProgressDialog.setOperatingName(imageName + " :" + size);
        copyProgressDialog.setCurrentIndex(currentIndex);
    }

    @Override
    public void onDownloadProgress(int progress) {
        // Progress arriving after a cancel or dismiss is dropped, since the field is then null.
        if (copyProgressDialog != null) {
            copyProgressDialog.setProgress(progress);
        }
    }

    @Override
    public void onDownloadError(String errorName) {
        if (isCancelDownload) {  //若是取消状态才进行删除
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread and reads the selected names there, removing the
                    // files left from the cancelled copy.
                    deleteUnfinishFile(deviceImageAdapter.getSelectedNames());
                }
            }).start();

        }
    }

    @Override
    public void onDownloadDone(int success, int total, List<String> downloadPaths) {
        // Each downloaded file is passed to the gallery update, then the dialog and selection mode
        // close and a success/total toast shows; with shareFlag set, the same files are shared.
        this.downloadPaths = downloadPaths;
        for (String path : downloadPaths) {
            ContextUtil.updateGallery(getActivity(), path);
        }
        dismissCopyDialog();
        dismissEditPop(false);
        ContextUtil.customToast(getActivity(), success, total, ConstantUtil.PATH_IMAGE);
        if (shareFlag) {
            TypeConverUtil.shareFiles(getActivity(), downloadPaths);
        }
    }

    @Override
    public void onImageDeleting(String deletingName, int currentIndex, int totalNum) {
        showProgressDialog(R.string.deleting_device_image, true);
        copyProgressDialog.setTotal(totalNum);
        copyProgressDialog.setCurrentIndex(currentIndex);
        copyProgressDialog.setOperatingName(deletingName);
    }

    @Override
    public void onDeviceDeleteDone(int success, int total) {
        // Removes the collected paths from the grid, clears them for the next delete, then reloads
        // from the device.
        deviceImageAdapter.refresh(deletePaths);
        deletePaths.clear();
        dismissCopyDialog();
        dismissEditPop(false);
        ContextUtil.customToast(getActivity(), success, total, "");
        imageManager.refreshDevice();
    }

    @Override
    public void onDeviceDeleteSuccess(String path, int currentIndex) {
        deletePaths.add(path);
        if (copyProgressDialog != null) {
            // Adding 1 moves the count past the item just handled. The name shown is the text
            // after the last '/', so "/a/b.jpg" gives "b.jpg". nextInt(100) + 1 sets the bar to a
            // random value from 1 to 100, while a failure sets 0.
            copyProgressDialog.setCurrentIndex(currentIndex + 1);
            copyProgressDialog.setOperatingName(path.substring(path.lastIndexOf("/") + 1));

            Random random = new Random();
            copyProgressDialog.setProgress(random.nextInt(100) + 1);

        }
    }

    @Override
    public void onDeviceDeleteFailure(String name, int currentIndex) {
        if (copyProgressDialog != null) {
            copyProgressDialog.setCurrentIndex(currentIndex + 1);
            copyProgressDialog.setOperatingName(name);
            copyProgressDialog.setProgress(0);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory aborts the current job: the user is told, the dialog and selection mode
        // close, and the manager's task is cancelled.
        ContextUtil.shortToast(getActivity(), R.string.storage_full);
        dismissCopyDialog();
        dismissEditPop(false);
        imageManager.cancelDeviceTask();
    }

    /**
     * 删除下载失败的文件
     */
    private void deleteUnfinishFile(List<String> copyFileNames) {
        // Starts at the file in progress when the copy was cancelled: with copyCurrentIndex 2 and
        // five names, the names at 2, 3 and 4 are checked, and earlier ones are kept as complete.
        // Each file found is deleted and a media-scan broadcast is sent so the gallery drops it.
        // The flag is reset afterwards so later errors leave files alone.
        for (int i = copyCurrentIndex; i < copyFileNames.size(); i++) {
            String path = getLocalPath(copyFileNames.get(i));
            File file = new File(path);
            if (file.exists()) {
                boolean idDeleteSuccess = file.delete();
                //刷新媒体库
                Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                media.setData(contentUri);
                application.sendBroadcast(media);
                LogUtil.e("删除文件", "文件:" + path + " ,是否成功: " + idDeleteSuccess);
            }
        }
        isCancelDownload = false;
    }

    /**
     * @param fileName 文件名
     * @return 文件保存路径
     */
    private static String getLocalPath(String fileName) {
        // The extension runs from the last dot and is lower-cased, so "IMG_01.JPG" gives ".jpg";
        // the name must contain a dot. Its category picks the folder the file is joined to.
        String extensionName = fileName
                .substring(fileName.lastIndexOf("."), fileName.length()).toLowerCase();
        int fileCategory = FileTypeUtil.judgeFileCategory(extensionName);
        return getDownloadPathByType(fileCategory) + File.separator + fileName;
    }

    /**
     * 根据文件类别获取存放文件的目录
     *
     * @param fileCategory 文件类别(1.图片  2.视频  3.音乐 4.文档)
     * @return 目录路径
     */
    private static String getDownloadPathByType(int fileCategory) {
        // Maps the category to its folder constant; any other value returns the starting path. A
        // missing folder is created so callers can use the path at once.
        String path = "";
        switch (fileCategory) {
            case ConstantUtil.IMAGE_TYPE:
                path = ConstantUtil.PATH_IMAGE;
                break;
            case ConstantUtil.VIDEO_TYPE:
                path = ConstantUtil.PATH_VIDEO;
                break;
            case ConstantUtil.MUSIC_TYPE:
                path = ConstantUtil.PATH_MUSIC;
                break;
            case ConstantUtil.DOCUMENT_TYPE:
                path = ConstantUtil.PATH_DOCUMENT;
                break;
            default:
                break;
        }
        File lPath = new File(path);
        //文件夹不存在则创建
        if (!lPath.exists()) {
            lPath.mkdirs();
        }
        return path;
    }

}
