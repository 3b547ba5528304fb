/*
 * Shows a list of files, either from a connected Wi-Fi device or from the phone, with swipe
 * actions and a selection mode for copying, sharing and deleting. Subclasses supply the list, the
 * adapter, the file type, the fragment type and the selected File objects. onCreateView calls
 * setFragmentType before building the views and data, so fragmentType is known before anything
 * reads it. Device work goes through DeviceCtrl and phone work through PhoneCtrl, and both report
 * back by posting messages to one Handler, which drives the progress dialog, the list and the
 * selection bar. Phone deletions run in DeleteTask instead, and the shared selectedPaths list
 * carries each batch's finished paths until it is applied and cleared.
 */
package com.drarebex.wifispace.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.adapter.BaseSwipeAdapter;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.DeviceController;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.controller.PhoneCtrl;
import com.drarebex.wifispace.dialog.CopyProgressDialog;
import com.drarebex.wifispace.dialog.MenuPopWindow;
import com.drarebex.wifispace.dialog.RepetDialog;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.interfaces.ItemTouchListener;
import com.drarebex.wifispace.interfaces.Mode;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.FileTypeUtil;
import com.drarebex.wifispace.util.FileUtil;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.util.TypeConverUtil;
import com.drarebex.wifispace.view.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备与手机文件列表的基类:展示文件,并提供复制、删除等常规操作
 */
public abstract class BaseFragment<T> extends Fragment implements View.OnClickListener, MenuPopWindow.OnMenuClickedListener {

    /**
     * The two values fragmentType takes; any value other than DEVICE_FRAGMENT is handled by the
     * phone branches throughout the class.
     */
    protected static final int DEVICE_FRAGMENT = 1;
    protected static final int PHONE_FRAGMENT = 2;

    /**
     * Stays null while getDataList returns null; the list-refresh case of handler builds it later
     * through initData.
     */
    protected BaseSwipeAdapter adapter;

    /**
     * Replaced as a whole by getDataList at start and on every list-refresh message, never edited
     * in place here.
     */
    protected List<T> dataList = new ArrayList<>();
    /**
     * Subclasses overwrite this in setFragmentType, which onCreateView calls before any listener
     * or controller is set up.
     */
    protected int fragmentType = DEVICE_FRAGMENT;

    /**
     * 用于判断是否全选的boolean变量
     */
    private boolean allSelected = false;

    //用于取消的时候删除未完成的文件
    private boolean isCancelDownload = false;
    //下载是为了分享（而不是复制）
    private boolean shareFlag = false;
    /**
     * Zero-based index of the file in progress, taken from download progress and reset when a
     * download starts. Cleanup after a cancel starts here.
     */
    private int copyCurrentIndex;

    /**
     * Shared by the handler and DeleteTask: delete-success messages and DeleteTask append deleted
     * paths, and the download-finish message replaces it with the downloaded local paths. Whoever
     * applies a batch clears it afterwards, so the next batch starts empty.
     */
    private List<String> selectedPaths = new ArrayList<>();

    protected MyApplication application;
    /**
     * Created in initData; every request to them passes handler, so their results come back as
     * messages.
     */
    private PhoneCtrl phoneCtrl;
    private DeviceCtrl deviceCtrl;
    private DeviceController deviceController;

    private SwipeMenuRecyclerView menuRecyclerView;
    private SwipeRefreshLayout refreshList;
    private MenuPopWindow menuPop;
    private TextView tv_select;
    private TextView tv_select_all;
    private LinearLayout ll_top_phone_device;
    private TextView tv_center_title;
    private ImageButton iv_back;

    /**
     * The builder is made once per view and reused for each duplicate-file prompt; repetDialog
     * keeps the latest dialog so the button listeners can dismiss it.
     */
    private RepetDialog.Builder repetBuilder;
    private RepetDialog repetDialog;

    //复制/删除进度Dialog
    private CopyProgressDialog copyProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the fragment type is set first, then views are looked up, then the
        // list and adapter are built into those views.
        View view = inflater.inflate(R.layout.fragment_base, container, false);
        setFragmentType();
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        // The refresh layout and the title-bar views are looked up in the hosting activity, not in
        // the inflated fragment layout, so the activity's layout must contain these ids; only the
        // recycler view comes from fragment_base.
        refreshList = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_list);
        refreshList.setColorSchemeResources(R.color.main_notselected_green, R.color.refresh_green);
        refreshList.setEnabled(true);

        menuRecyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.menu_recycler);

        tv_center_title = (TextView) getActivity().findViewById(R.id.tv_center_title);
        tv_select_all = (TextView) getActivity().findViewById(R.id.tv_select_all);
        tv_select = (TextView) getActivity().findViewById(R.id.tv_select);
        tv_select.setVisibility(View.VISIBLE);
        tv_center_title.setText(R.string.please_select);

        ll_top_phone_device = (LinearLayout) getActivity().findViewById(R.id.ll_top_phone_device);
        iv_back = (ImageButton) getActivity().findViewById(R.id.iv_back);

        // Needs the activity, so it is built here, once the fragment is attached, rather than in a
        // field initializer.
        repetBuilder = new RepetDialog.Builder(getActivity());
    }

    /**
     * 获取数据并创建对应的adapter
     */
    private void initData() {
        // Can run a second time from the list-refresh case of handler when the list arrived after
        // the view was made; each run creates new controllers and attaches the adapter again.
        deviceCtrl = new DeviceCtrl(getActivity());
        phoneCtrl = new PhoneCtrl(getActivity());
        application = MyApplication.getMyApplication();
        dataList = getDataList();
        // With a null list no adapter is made, and the list-refresh message retries later.
        if (dataList != null) {
            adapter = setAdapter(dataList);
            menuRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            menuRecyclerView.setAdapter(adapter);
            // Never intercepts, so every touch goes on to the rows and their swipe menus.
            menuRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }
            });

            //实现点击菜单项的监听事件
            adapter.setItemTouchListener(new ItemTouchListener() {

                // In normal mode a tap opens the file. In selection mode only the header is
                // updated: the count title, and the select-all label, which becomes "invert" once
                // every row is selected (5 of 5) and "select all" otherwise (4 of 5).
                @Override
                @SuppressLint("SetTextI18n")
                public void onSwipeItemClick(int pos) {
                    LogUtil.e("tv_select_all", "onSwipeItemClick");
                    if (adapter.getMode() == Mode.NORMAL) {
                        showFile(pos);
                    } else {
                        tv_center_title.setText(getString(R.string.selected) + " " + getSelectedCount());
                        if (getSelectedCount() == dataList.size()) {
                            tv_select_all.setText(R.string.invert);
                        } else {
                            tv_select_all.setText(R.string.select_all);
                        }
                    }
                }

                @Override
                public void onSwipeCopyClick(int pos) {
                    copy(pos);
                }

                // Passes the row so makeSureDelete can select it first; the delete then acts on
                // the adapter's selection like a menu delete.
                @Override
                public void onSwipeDeleteClick(int pos) {
                    makeSureDelete(fragmentType, true, pos);
                }

                @Override
                public void onItemLongClick(View view, int pos) {
                    if (adapter.getMode() == Mode.NORMAL) {//开始管理
                        // Inside this branch the mode is always NORMAL, so edit is always true: a
                        // long press only enters selection mode. It disables pull-to-refresh,
                        // swaps the top bar for the select-all and title views, shows the popup
                        // menu and turns off the swipe menus.
                        boolean edit = adapter.getMode() == Mode.NORMAL;
                        adapter.setMode(edit ? Mode.SELECTION : Mode.NORMAL);
                        refreshList.setEnabled(edit ? false : true);

                        tv_select_all.setVisibility(edit ? View.VISIBLE : View.GONE);
                        tv_center_title.setVisibility(edit ? View.VISIBLE : View.GONE);
                        ll_top_phone_device.setVisibility(edit ? View.GONE : View.VISIBLE);
                        tv_select.setText(edit ? R.string.cancel : R.string.select);
                        iv_back.setVisibility(edit ? View.GONE : View.VISIBLE);

                        if (edit) {
                            showPopMenu();
                            enterSelection();
                        } else {
                            cancelSelection();
                        }

                    }
                }

            });

        }
        setListeners();
    }

    /**
     * Selects the swiped row so the batch operations, which read the adapter's selection, act on
     * it. Device files are downloaded to the phone with sharing off; phone files are uploaded to
     * the device.
     */
    private void copy(int pos) {
        adapter.onItemClicked(pos);
        if (fragmentType == DEVICE_FRAGMENT) {
            shareFlag = false;
            downloadFiles();
        } else {
            setFolderBeforeUploadFiles();
        }
    }

    private void setListeners() {

        menuRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pull-to-refresh stays off for the whole of selection mode. Otherwise it is
                // re-evaluated each time scrolling stops: canScrollVertically(-1) is true while
                // content remains above, so refresh is allowed only at the top of the list.
                if (adapter.getMode() != Mode.SELECTION) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (recyclerView.canScrollVertically(-1)) { //未滑到顶部时禁用下拉刷新
                            refreshList.setEnabled(false);
                        } else {
                            refreshList.setEnabled(true);
                        }
                    }
                }
            }
        });

        refreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both branches end in a list-refresh message to handler, which reloads the list
                // and stops the spinner.
                if (fragmentType == DEVICE_FRAGMENT) {
                    deviceCtrl.refreshDevice(handler);
                } else {
                    updatePhoneList();
                }
            }
        });
        tv_select.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
    }

    private void updatePhoneList() {
        // Picks the phone query that matches the subclass's file type; each query posts its result
        // message to handler.
        switch (getFileType()) {
            case ConstantUtil.IMAGE_TYPE:
                phoneCtrl.getPhoneImage(handler);
                break;
            case ConstantUtil.VIDEO_TYPE:
                phoneCtrl.getPhoneVideo(handler);
                break;
            case ConstantUtil.MUSIC_TYPE:
                phoneCtrl.getPhoneMusic(handler);
                break;
            case ConstantUtil.DOCUMENT_TYPE:
                phoneCtrl.getPhoneDocument(handler);
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConstantUtil.MSG_DEVICE_ERR:
                    ContextUtil.shortToast(getActivity(), R.string.request_err);
                    break;
                case ConstantUtil.MSG_UPLOAD_SUCCESS:
                    ContextUtil.customToast(getActivity(), msg.arg1, msg.arg2, "");
                    break;
                case ConstantUtil.MSG_UPLOAD_FAILURE:
                    String error = (String) msg.obj;
                    ContextUtil.shortToast(getActivity(), getString(R.string.upload_failure) + " " + error);
                    break;
                case ConstantUtil.MSG_UPLOAD_FILE_NOTEXIST:
                    String uploadError = (String) msg.obj;
                    ContextUtil.shortToast(getActivity(), getString(R.string.upload_failure) + " " + uploadError);
                    break;
                case ConstantUtil.MSG_UPLOAD_CANCEL_SUCCESS:
                    dismissProgressDialog();
                    break;
            /*
             * 手机上传进度
             */
                case ConstantUtil.MSG_UPLOAD_PROGRESS:
                    // arg2 is a zero-based file index, shown plus one (arg2 0 shows file 1), and
                    // obj is the File being sent, whose name and size are displayed.
                    if (copyProgressDialog != null) {
                        copyProgressDialog.setProgress(msg.arg1);
                        copyProgressDialog.setCurrentIndex(msg.arg2 + 1);
                        //拿到对应的文件去获取文件名以及大小
                        File file = (File) msg.obj;
                        copyProgressDialog.setOperatingName(file.getName() + " : " + FileUtil.getSize(file.length()));
                    }
                    break;
                case ConstantUtil.MSG_UPLOAD_FINISH:
                    dismissProgressDialog();
                    cancelSelection();
                    break;
                case ConstantUtil.MSG_UPLOAD_START:
                    // Creates the dialog only if none is showing, then sets its total from the
                    // phone files behind the current selection.
                    showCopyProgressDialog(R.string.copy_to_device, false);
                    if (copyProgressDialog != null) {
                        copyProgressDialog.setCurrentIndex(1);
                        copyProgressDialog.setTotal((getPhoneSelectedFiles(adapter.getSelectedItems())).size());
                    }
                    break;

            /*
             * 传入本地存储地址，更新图库
             */
                case ConstantUtil.MSG_DOWNLOAD_FINISH:
                    // obj is the list of local paths just written. The gallery update and the
                    // optional share must read it before clear(), which empties that same list
                    // object.
                    selectedPaths = (List<String>) msg.obj;
                    updateGallery();
                    if (shareFlag) {
                        TypeConverUtil.shareFiles(getActivity(), selectedPaths);
                    }
                    selectedPaths.clear();
                    dismissProgressDialog();
                    cancelSelection();
                    adapter.clearSelect();
                    ContextUtil.customToast(getActivity(), msg.arg1, msg.arg2,
                            getDownLoadPathOnPhoneByType());
                    break;

            /*
             * 单个文件完成即显示
             */
                case ConstantUtil.MSG_DEVICE_DELETE_SUCCESS:
                    // Each deleted path is kept for the final list refresh. The index shown is the
                    // count plus one, so after the first deletion the dialog shows 2, the file now
                    // being worked on.
                    String deletedPath = (String) msg.obj;
                    selectedPaths.add(deletedPath);
                    if (copyProgressDialog != null) {
                        copyProgressDialog.setCurrentIndex(selectedPaths.size() + 1);
                        copyProgressDialog.setOperatingName(deletedPath);
                    }
                    break;

                case ConstantUtil.MSG_DEVICE_DELETE_FAILURE:
                    ContextUtil.customToast(getActivity(), msg.arg1, msg.arg2, "");
                    break;

                case ConstantUtil.MSG_PHONE_STORAGE_NOT_ENOUGH:
                    dismissProgressDialog();
                    //SD卡满
                    ContextUtil.shortToast(getActivity(), R.string.storage_full);
                    break;

                case ConstantUtil.MSG_DEVICE_STORAGE_NOT_ENOUGH:
                    // Stops the phone-to-device copy as well as closing the dialog, since the
                    // device cannot take more data.
                    dismissProgressDialog();
                    phoneCtrl.cancelCopyFiles(handler);
                    ContextUtil.shortToast(getActivity(), R.string.device_low_memory);
                    break;


              /*
               * 列表刷新
               */
                case ConstantUtil.MSG_DEVICE_FILE_NUM:
                case ConstantUtil.MSG_PHONE_DOCUMENT:
                case ConstantUtil.MSG_PHONE_IMAGE:
                case ConstantUtil.MSG_PHONE_MUSIC:
                case ConstantUtil.MSG_PHONE_VIDEO:
                case ConstantUtil.MSG_REQUEST_FAILURE:
                    // Every list-refresh message reloads the whole list and stops the refresh
                    // spinner; a failed device request (297) stops it too. A list that was still
                    // missing when the view was made gets its adapter now.
                    dataList = getDataList();
                    if (dataList != null && adapter == null) {
                        initData();
                    } else if (dataList != null) {
                        adapter.setData(dataList);
                    }
                    refreshList.setRefreshing(false);
                    break;
                // adapter.refresh receives the collected paths before they are cleared; the other
                // order would leave the deleted rows in the list.
                case ConstantUtil.MSG_DEVICE_DELETE_FINISH:
                    dismissProgressDialog();
                    ContextUtil.customToast(getActivity(), msg.arg1, msg.arg2, "");
                    adapter.refresh(selectedPaths);
                    selectedPaths.clear();
                    cancelSelection();
                    break;
                case ConstantUtil.MSG_DOWNLOAD_PROGRESS:
                    if (copyProgressDialog != null) {
                        // arg1 is the zero-based index of the file being downloaded: arg1 2 shows
                        // file 3 and stores 3 for the cleanup after a cancel.
                        copyProgressDialog.setCurrentIndex(msg.arg1 + 1);
                        copyCurrentIndex = msg.arg1 + 1;
                    }
                    break;
                case ConstantUtil.MSG_DOWNLOAD_SINGLE_PROGRESS:
                    if (copyProgressDialog != null) {
                        // Integer division by ten, so a value of 735 sets the bar to 73.
                        copyProgressDialog.setProgress(msg.arg1 / 10);
                        copyProgressDialog.setOperatingName((String) msg.obj);
                    }
                    break;
                case ConstantUtil.MSG_DOWNLOAD_FAILURE:
                    dismissProgressDialog();
                    // The names are read before clearSelect runs below. If the failure follows a
                    // user cancel (isCancelDownload), leftover local copies are removed on a
                    // worker thread; otherwise an error toast is shown.
                    final List<String> copyFileNames = adapter.getSelectedNames();
                    if (isCancelDownload) {
                        //避免在UI线程中删除文件,开启线程去做
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deleteUnfinishFile(copyFileNames);
                            }
                        }).start();
                    } else {
                        ContextUtil.shortToast(getActivity(), R.string.download_err);
                    }
                    adapter.clearSelect();
                    break;

            /*
             * 设备重复文件询问
            */
                case ConstantUtil.MSG_DOWNLOAD_REPEAT:
                    // Overwrite sends the same selection again, with the last argument false where
                    // downloadFiles passes true; cancel closes both dialogs and stops the
                    // download.
                    showRepetDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            repetDialog.dismiss();
                            deviceCtrl.downloadFiles(handler, adapter.getSelectedUrls(), adapter.getSelectedNames(),
                                    adapter.getSelectedFiles(), false, false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            repetDialog.dismiss();
                            dismissProgressDialog();
                            deviceCtrl.cancelDownload(handler);
                        }
                    });
                    break;
            /*
             * 手机重复文件询问
             */
                case ConstantUtil.MSG_UPLOAD_REPEAT:
                    // Overwrite repeats the upload of the same files with the last argument false,
                    // where setFolderBeforeUploadFiles passes true; cancel closes the dialogs and
                    // stops the copy.
                    showRepetDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            repetDialog.dismiss();
                            phoneCtrl.copyFiles(handler, getPhoneSelectedFiles(adapter.getSelectedItems()), false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            repetDialog.dismiss();
                            dismissProgressDialog();
                            phoneCtrl.cancelCopyFiles(handler);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 弹出确认框,确认后删除选中项
     */
    private void makeSureDelete(final int fragmentType, final boolean fromSwipe, final int pos) {
        // A swipe delete selects its row first, so the count in the message and the files deleted
        // both come from the adapter's selection.
        if (fromSwipe) {
            adapter.onItemClicked(pos);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.sure_delete1) + adapter.getSelectedItems().size() + getString(R.string.sure_delete2))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        delete(fragmentType, fromSwipe, pos);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A swiped row is deselected again, so a later operation leaves it out.
                        if (fromSwipe) {
                            adapter.onItemClicked(pos);
                        }
                    }
                })
                .create()
                .show();
    }

    //控制点击删除
    private void delete(int fragmentType, boolean fromSwipe, int pos) {
        // The dialog starts at file 1 of the selected count. Device paths go to deviceCtrl, whose
        // progress comes back as handler messages; phone files are deleted by DeleteTask.
        showCopyProgressDialog(R.string.deleting, true);
        copyProgressDialog.setTotal(adapter.getSelectedItems().size());
        copyProgressDialog.setCurrentIndex(1);
        if (fragmentType == DEVICE_FRAGMENT) {
            deviceCtrl.deleteFiles(handler, adapter.getSelectedPaths());
        } else {
            List<File> files = getPhoneSelectedFiles(adapter.getSelectedItems());
            new DeleteTask().execute(files);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select:
                // edit is true when leaving normal mode, so the same tap toggles every header view
                // between the selection layout and the normal one.
                boolean edit = adapter.getMode() == Mode.NORMAL;
                adapter.setMode(edit ? Mode.SELECTION : Mode.NORMAL);
                refreshList.setEnabled(edit ? false : true);

                tv_select_all.setVisibility(edit ? View.VISIBLE : View.GONE);
                tv_center_title.setVisibility(edit ? View.VISIBLE : View.GONE);
                ll_top_phone_device.setVisibility(edit ? View.GONE : View.VISIBLE);
                tv_select.setText(edit ? R.string.cancel : R.string.select);
                iv_back.setVisibility(edit ? View.GONE : View.VISIBLE);

                if (edit) {
                    showPopMenu();
                    enterSelection();
                } else {
                    cancelSelection();
                }
                break;
            /*
             * 点击全选/全不选
             */
            case R.id.tv_select_all:
                // If not every item is selected, everything gets selected. Only when all items are
                // already selected does a tap deselect them. With 3 of 5 selected, one tap selects
                // all 5.
                if (getSelectedCount() != dataList.size()) {
                    allSelected = true;
                } else {
                    allSelected = false;
                }
                // The adapter applies the chosen state to every row; the title then shows the new
                // count, or the prompt once nothing is selected.
                adapter.setAllSelected(allSelected);
                if (allSelected) {
                    tv_select_all.setText(R.string.invert);
                    tv_center_title.setText(getString(R.string.selected) + " " + getSelectedCount());
                } else {
                    tv_select_all.setText(R.string.select_all);
                    tv_center_title.setText(getString(R.string.please_select));
                }
                break;
        }
    }

    //分享:设备文件先下载到手机(见 272),手机文件直接分享
    @Override
    public void onShareClicked() {
        // An empty selection only shows a toast. For the device, shareFlag tells the
        // download-finish message to share the local copies once they exist; phone files are
        // shared by their own paths, and selection mode ends at once.
        if (adapter.getSelectedItems().size() == 0) {
            ContextUtil.shortToast(getActivity(), R.string.at_least_one);
        } else if (fragmentType == DEVICE_FRAGMENT) {
            shareFlag = true;
            downloadFiles();
        } else {
            List<File> files = getPhoneSelectedFiles(adapter.getSelectedItems());
            List<String> paths = new ArrayList<>();
            for (File file : files) {
                paths.add(file.getPath());
            }
            TypeConverUtil.shareFiles(getActivity(), paths);
            cancelSelection();
        }
    }

    //复制
    @Override
    public void onCopyClicked() {
        // shareFlag is reset so an earlier share does not make this download open the share sheet.
        if (adapter.getSelectedItems().size() == 0) {
            ContextUtil.shortToast(getActivity(), R.string.at_least_one);
        } else if (fragmentType == DEVICE_FRAGMENT) {
            shareFlag = false;
            downloadFiles();
        } else {
            setFolderBeforeUploadFiles();
        }
    }

    @Override
    public void onDeleteClicked() {
        if (adapter.getSelectedItems().size() == 0) {
            ContextUtil.shortToast(getActivity(), R.string.at_least_one);
        } else {
            makeSureDelete(fragmentType, false, 0);
        }
    }

    //将选中的手机文件上传至设备
    private void setFolderBeforeUploadFiles() {

        // Nothing is sent and no dialog appears unless the device counts as connected; that check
        // shows its own toast.
        if (checkDeviceConnected()) {
            showCopyProgressDialog(R.string.copy_to_device, false);
            phoneCtrl.copyFiles(handler, getPhoneSelectedFiles(adapter.getSelectedItems()), true);
        }
    }

    /**
     * 自定义完成提示
     *
     * @param failureCount 失败数目
     * @param successCount 成功数目
     */
    private void showDoneTip(int failureCount, int successCount, int OperationId) {
        // The message is built as operation text, success count, middle text, failure count and
        // closing text, with a single OK button that only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(OperationId) + successCount
                + getString(R.string.operation_done2) + failureCount
                + getString(R.string.operation_done3))
                .setNeutralButton(R.string.ok, null)
                .create()
                .show();
    }

    /**
     * 传入的是全路径
     */
    private void updateGallery() {
        // Reads the shared selectedPaths, so callers must call it before clearing that list.
        for (String localPath : selectedPaths) {
            ContextUtil.updateGallery(getActivity(), localPath);
        }
    }


    private String getFileSimpleName() {
        // Any file type other than the four listed keeps the image default.
        String shotName = "image.jpg";
        switch (getFileType()) {
            case ConstantUtil.IMAGE_TYPE:
                shotName = "image.jpg";
                break;
            case ConstantUtil.VIDEO_TYPE:
                shotName = "video.mp4";
                break;
            case ConstantUtil.MUSIC_TYPE:
                shotName = "music.mp3";
                break;
            case ConstantUtil.DOCUMENT_TYPE:
                shotName = "document.txt";
                break;
        }
        return shotName;
    }

    private String getDownLoadPathOnPhoneByType() {
        // Used as the destination shown in the download-finished toast; unlisted types fall back
        // to the image folder.
        String path = ConstantUtil.PATH_IMAGE;
        switch (getFileType()) {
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
        }
        return path;
    }

    protected abstract int getFileType();

    private void downloadFiles() {
        // Reset so a cancel before any progress message arrives cleans up from the first file.
        copyCurrentIndex = 0;
        showCopyProgressDialog(R.string.copy_to_phone, false);
        copyProgressDialog.setTotal(adapter.getSelectedItems().size());
        copyProgressDialog.setCurrentIndex(1);
        deviceCtrl.downloadFiles(handler, adapter.getSelectedUrls(), adapter.getSelectedNames(),
                adapter.getSelectedFiles(), false, true);
    }

    /**
     * 退出选择模式,恢复界面
     */
    private void cancelSelection() {
        // Returns the list and the header to normal mode: clears the selection, turns the swipe
        // menus and pull-to-refresh back on, and restores the title bar.
        dismissPopMenu();
        adapter.setMode(Mode.NORMAL);

        adapter.clearSelect();
        adapter.setType(BaseSwipeAdapter.Type.RIGHT_MENU);

        refreshList.setEnabled(true);

        tv_center_title.setText(R.string.please_select);
        tv_center_title.setVisibility(View.GONE);
        tv_select_all.setVisibility(View.GONE);
        tv_center_title.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        ll_top_phone_device.setVisibility(View.VISIBLE);
        tv_select.setText(R.string.select);
    }

    /**
     * 进入选择模式时禁用滑动菜单
     */
    private void enterSelection() {
        // Swipe menus would compete with taps that toggle selection, so they stay off until
        // cancelSelection.
        adapter.setType(BaseSwipeAdapter.Type.DISABLE_SWIPE_MENU);
    }

    private void showCopyProgressDialog(int resId, boolean isDelete) {
        // The screen stays on while a copy or delete runs; dismissProgressDialog clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only one dialog exists at a time: while one is showing, a call only sets the screen
        // flag, and resId and isDelete are ignored.
        if (copyProgressDialog == null) {
            copyProgressDialog = new CopyProgressDialog(getActivity(), isDelete);
            copyProgressDialog.show(resId, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancel on the device side sets isCancelDownload, so the download-failure
                    // message that follows deletes partial files. The field is nulled so the next
                    // operation builds a new dialog.
                    if (fragmentType == DEVICE_FRAGMENT) {
                        isCancelDownload = true;
                        deviceCtrl.cancelDownload(handler);
                    } else {
                        phoneCtrl.cancelCopyFiles(handler);
                    }
                    copyProgressDialog = null;
                }
            });
        }
    }

    private void dismissProgressDialog() {
        // Null-safe, so it can run for messages that arrive after the dialog was already closed or
        // cancelled.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (copyProgressDialog != null) {
            copyProgressDialog.dismiss();
            copyProgressDialog = null;
        }
    }

    private void showRepetDialog(View.OnClickListener conFirmListener, View.OnClickListener cancelListener) {
        // Each prompt builds a new dialog from the shared builder with the two listeners supplied
        // by the caller.
        repetDialog = repetBuilder.setMessage(getString(R.string.repet))
                .setPositiveButton(getString(R.string.cover), conFirmListener)
                .setNegativeButton(getString(R.string.cancel), cancelListener)
                .createTwoButtonDialog();
        repetDialog.show();
    }

    private void dismissPopMenu() {
        if (menuPop != null && menuPop.isShowing()) {
            menuPop.dismiss();
        }
    }

    private void showPopMenu() {
        // Created once and reused; it reports menu taps back through the OnMenuClickedListener
        // methods of this fragment.
        if (menuPop == null) {
            menuPop = new MenuPopWindow(getActivity());
            menuPop.setOnMenuClickedListener(this);
        }
        menuPop.show(tv_select);
    }

    /**
     * 获取选中数目
     */
    private int getSelectedCount() {
        return adapter.getSelectedItems().size();
    }

    private boolean checkDeviceConnected() {
        boolean isConnected = true;
        // Both CONNECTED and CONNECTING count as connected; any other state shows a toast and
        // returns false.
        if (MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTED &&
                MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTING) {
            isConnected = false;
        }
        if (!isConnected) {
            ContextUtil.shortToast(getActivity(), R.string.device_disconnected);
        }
        return isConnected;
    }


    protected abstract void setFragmentType();

    @Override
    public void onResume() {
        // The list is reloaded every time the fragment resumes, through the same calls as
        // pull-to-refresh.
        if (fragmentType == DEVICE_FRAGMENT) {
            deviceCtrl.refreshDevice(handler);
        } else {
            updatePhoneList();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops messages already queued on handler, so none of them is handled after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 主界面按下back键的回调方法
     *
     * @return 用来判断方法是否应该走向下一层,true为否,false为是
     */
    public boolean onBackPressed() {
        boolean isDone = true;
        // Selection only ends here while the popup menu is showing.
        if (menuPop != null && menuPop.isShowing()) {
            //不进行底下的操作直接取消选择,清空管理操作
            dismissPopMenu();
            cancelSelection();
            isDone = false;
        }
        return isDone;
    }


    private void deleteUnfinishFile(List<String> copyFileNames) {
        // Walks the selected names from copyCurrentIndex to the end: with 5 names and
        // copyCurrentIndex 2, names 2, 3 and 4 are checked. Each existing local copy is deleted
        // and a media scan is broadcast so the gallery drops it.
        for (int i = copyCurrentIndex; i < copyFileNames.size(); i++) {
            String localPath = getLocalPath(copyFileNames.get(i));
            File file = new File(localPath);
            if (file.exists()) {
                boolean idDeleteSuccess = file.delete();
                // 最后通知系统相册刷新一下
                Intent media_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                media_intent.setData(contentUri);
                application.sendBroadcast(media_intent);
                LogUtil.e("删除文件", "文件:" + localPath + " ,是否成功: " + idDeleteSuccess);
            }
        }
        // Cleared at the end, so only the failure that follows a cancel triggers this cleanup.
        isCancelDownload = false;
    }

    /**
     * 根据文件名获取其所处的本地地址
     */
    private static String getLocalPath(String imageName) {
        // The extension is taken from the last dot and lower-cased ("A.JPG" gives ".jpg"), and its
        // category picks the download folder.
        String postFix = imageName.substring(imageName.lastIndexOf("."), imageName.length()).toLowerCase();
        int type = FileTypeUtil.judgeFileCategory(postFix);
        return getDownloadPathByType(type) + File.separator + imageName;
    }


    private static String getDownloadPathByType(int type) {
        String path = "";
        switch (type) {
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
        }
        // Creates the folder, and any missing parents, so the returned path exists for the four
        // known types.
        File f = new File(path);
        //判断路径是否存在,不存在则自动创建路径,父级目录不存在则创建父级目录
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    /**
     * Builds the adapter for the list returned by getDataList; initData calls it once per non-null
     * list.
     */
    public abstract BaseSwipeAdapter setAdapter(List<T> adapterDataList);

    @NonNull
    public abstract List<T> getDataList();

    /**
     * Turns the adapter's selection map into the phone files to upload, share or delete.
     */
    protected abstract List<File> getPhoneSelectedFiles(HashMap<Integer, Boolean> selectedPos);

    //文件列表点击
    protected abstract void showFile(int position);


    /**
     * 后台删除手机文件的任务
     */
    private class DeleteTask extends AsyncTask<List<File>, Map<String, Object>, Map<String, String>> {

        @Override
        protected void onPreExecute() {//主线程
            // delete already showed the dialog, so this call only reapplies the screen-on flag;
            // the total is set again from the selection.
            showCopyProgressDialog(R.string.deleting, true);
            copyProgressDialog.setTotal(adapter.getSelectedItems().size());
        }

        /**
         * 后台删除逻辑代码
         */
        @SafeVarargs
        @Override
        protected final Map<String, String> doInBackground(List<File>... params) {//子线程
            List<File> files = params[0];
            // progress is 1-based: the third file publishes 3.
            int progress = 0, success = 0, failure = 0;
            Map<String, String> resultMap = new HashMap<>(2);
            Map<String, Object> progressMap = new HashMap<>(2);
            for (File file : files) {
                // A fresh map per file, since the main thread reads each published one later.
                progressMap = new HashMap<>(2);
                progressMap.put("file", file);
                progressMap.put("progress", ++progress);
                publishProgress(progressMap);//onProgressUpdate,这个progress即拿进度展示
                // Successful deletions are appended to the shared selectedPaths from this
                // background thread; onPostExecute reads them on the main thread.
                if (file.delete()) {
                    //再通知扫描删除刷新画廊
                    Intent media_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    media_intent.setData(contentUri);
                    getActivity().sendBroadcast(media_intent);
                    success++;
                    selectedPaths.add(file.getPath());
                } else {
                    failure++;
                }
                //展示至UI需要休眠
                try {
                    // 120 ms per file, so 10 files take at least 1.2 seconds.
                    Thread.sleep(120);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            LogUtil.e("BaseFragment: ", "success: " + success);
            resultMap.put("success", success + "");
            resultMap.put("failure", failure + "");
            return resultMap;
        }


        /**
         * 更新进度显示
         */
        @SafeVarargs
        @Override
        protected final void onProgressUpdate(Map<String, Object>... values) {//主线程
            // Each map carries the File and its 1-based position, which the dialog shows as the
            // current index.
            Map<String, Object> map = values[0];
            File file = (File) map.get("file");
            LogUtil.e("BaseFragment: ", "progress: " + map.get("progress") + ", fileName: " + file.getName());
            copyProgressDialog.setOperatingName(file.getName());
            copyProgressDialog.setCurrentIndex((int) map.get("progress"));
        }

        /**
         * The gallery and the list are refreshed from the collected paths before those paths are
         * cleared; then the dialog closes, selection ends and the counts are shown in a toast.
         */
        @Override
        protected void onPostExecute(Map<String, String> resultMap) {//主线程
            //刷新画廊
            updateGallery();
            //刷新文件列表
            adapter.refresh(selectedPaths);
            selectedPaths.clear();
            dismissProgressDialog();
            cancelSelection();
            String msg = getResources().getString(R.string.delete_success)
                    + resultMap.get("success")
                    + "，" + getResources().getString(R.string.delete_failed) + resultMap.get("failure");
            ContextUtil.shortToast(getActivity(), msg);
        }

        /**
         * Nothing needs undoing on cancel: finished deletions stay deleted and selectedPaths is
         * left as it is.
         */
        @Override
        protected void onCancelled() {
        }
    }

}
