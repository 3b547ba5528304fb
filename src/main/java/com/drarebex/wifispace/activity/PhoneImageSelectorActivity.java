/*
 * Shows the images of one album, handed over through MyApplication, in a four-column grid, and
 * lets the user view, select, share, copy or delete them. Tapping the select label puts the
 * adapter into selection mode and opens a menu popup. The popup's share, copy and delete actions
 * work on currentImageInfo.selectedImages, which updateNext and the select-all label also read.
 * Deletion runs in DeleteTask and reports through a progress dialog. Copying is handed to the
 * shared ImageManager, which calls back through the PhoneImageListener methods at the end of the
 * class. Both paths share copyProgressDialog, and both end by leaving selection mode through
 * dismissEditPop.
 */
package com.drarebex.wifispace.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.adapter.PhoneImageAdapter;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.ImageManager;
import com.drarebex.wifispace.dialog.CopyProgressDialog;
import com.drarebex.wifispace.dialog.MenuPopWindow;
import com.drarebex.wifispace.dialog.RepetDialog;
import com.drarebex.wifispace.entity.ImageInfo;
import com.drarebex.wifispace.entity.PhoneImage;
import com.drarebex.wifispace.interfaces.Mode;
import com.drarebex.wifispace.interfaces.OnItemCheckedChangedListener;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.ImagePathUtil;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.util.TypeConverUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相片选择
 */

public class PhoneImageSelectorActivity extends BaseActivity implements View.OnClickListener, ImageManager.PhoneImageListener {

    /**
     * Request code for the full-screen viewer started in showImage; onActivityResult only handles
     * results carrying this code.
     */
    public final static int REQUEST_CODE_IMAGE_SWITCHER = 2000;
    private static final String TAG = PhoneImageSelectorActivity.class.getSimpleName();
    private RecyclerView rv_phone_images;
    private TextView tv_select_all;
    private TextView tv_select;
    private ImageButton iv_back;
    private TextView tv_top_bar_title;
    private MyApplication application;
    private PhoneImageAdapter phoneImageAdapter;
    /**
     * Album being shown: imageList holds every image and selectedImages the current selection,
     * which the share, copy, delete and select-all paths all read and change.
     */
    private ImageInfo currentImageInfo;
    /**
     * Number of files DeleteTask tried to delete; it is written in the background loop and shown
     * beside the success count in the final toast.
     */
    private int ImageSize = 0;

    /**
     * Selection menu, created by showEditImagePop; dismissEditPop sets it back to null when it is
     * showing, so the next selection round builds a fresh one.
     */
    private MenuPopWindow popMenu;

    private ImageManager imageManager;
    /**
     * Progress dialog shared by deletion and copying; it is set to null when dismissed or
     * cancelled, which is why the copy callbacks check for null before using it.
     */
    private CopyProgressDialog copyProgressDialog;
    private RepetDialog repetDialog;
    /**
     * Builder kept for the activity's lifetime and reused by showRepetDialog each time a duplicate
     * is reported.
     */
    private RepetDialog.Builder repetBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(TAG, "PhoneImageSelectorActivity onCreate");
        // initData reads the album and sets the title, so it must run before loadImages builds the
        // adapter from currentImageInfo; it also needs tv_top_bar_title to have been found by
        // initView already.
        initData();
        loadImages(currentImageInfo);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_photo_selector);
    }

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        rv_phone_images = (RecyclerView) findViewById(R.id.rv_phone_images);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        tv_select_all.setVisibility(View.GONE);
        iv_back = (ImageButton) findViewById(R.id.iv_back);
        tv_top_bar_title = (TextView) findViewById(R.id.tv_top_bar_title);
        tv_select = (TextView) findViewById(R.id.tv_select);

        tv_select_all.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        iv_back.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        application = MyApplication.getMyApplication();
        imageManager = ImageManager.getInstance(this);
        imageManager.setPhoneImageListener(this);
        repetBuilder = new RepetDialog.Builder(this);
        // The album is passed in through the application object, and clearing the field after
        // reading means the hand-off is used only once. If the field is null, currentImageInfo
        // stays null.
        if (application.imageInfo != null) {
            currentImageInfo = application.imageInfo;
            application.imageInfo = null;
            tv_top_bar_title.setText(currentImageInfo.getName());
        }
    }

    @Override
    protected void setListener() {
    }

    private void loadImages(ImageInfo imageInfo) {
        // Four columns; the span lookup below widens the last image of each group so the next
        // group header starts on a fresh row.
        GridLayoutManager gm = new GridLayoutManager(this, 4);
        rv_phone_images.setLayoutManager(gm);
        phoneImageAdapter = new PhoneImageAdapter(this, imageInfo);
        gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int result = 1;
                // Only an item followed by a group header is widened, and the position check keeps
                // position + 1 inside the adapter. The span fills the rest of the row: an index in
                // group of 5 gives 5 % 4 = 1 and a span of 4 - 1 = 3, while an index of 3 gives a
                // span of 1.
                if (position < phoneImageAdapter.getItemCount() - 1 && phoneImageAdapter.getItemViewType(position + 1) == ConstantUtil.GROUP_ITEM) {
                    result = 4 - phoneImageAdapter.getIndexInGroup(position) % 4;
                    if (result == 0) {
                        result = 4;
                    }
                }
                return result;
            }
        });
        rv_phone_images.setAdapter(phoneImageAdapter);
        phoneImageAdapter.setOnItemCheckedChangedListener(new OnItemCheckedChangedListener() {
            @Override
            public void onItemCheckChanged(View chBox, boolean isChecked, Object item, String path) {
                // Any check change refreshes the title count and the select-all label.
                updateNext();
            }

            @Override
            public void onShowPicture(String uri) {
                showImage(uri);
            }
        });
        rv_phone_images.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused while the list is dragged or flinging and resumes once
                // it comes to rest; adapter errors here are logged and ignored so that scrolling
                // carries on.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {
                            phoneImageAdapter.startLoad();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:

                        try {
                            phoneImageAdapter.pauseLoad();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        try {
                            phoneImageAdapter.pauseLoad();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    public void updateNext() {
        // The title reads as the selected string, then the count, then the images string; once
        // every image in the album is selected, the select-all label switches to invert.
        tv_top_bar_title.setText(getString(R.string.selected) + "" + getSelectedPictureCount() + "" + getString(R.string.images));
        if (getSelectedPictureCount() == currentImageInfo.imageList.size()) {
            tv_select_all.setText(R.string.invert);
        } else {
            tv_select_all.setText(R.string.select_all);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Log.i("Phone image selector", "on activity result");
            if (requestCode == REQUEST_CODE_IMAGE_SWITCHER) {
                Log.i("Phone image selector", "on activity result");
                // The viewer took over ImageManager's phone listener; later copies report here again.
                imageManager.setPhoneImageListener(this);
                ArrayList<String> deletedPaths = data.getStringArrayListExtra("deletedPaths");
                ArrayList<String> deletedUris = data.getStringArrayListExtra("deletedUris");
                // The viewer returns the images it deleted inside a bundle under param, and the
                // adapter drops them from the grid.
                Bundle bundle = data.getBundleExtra("param");
                List<PhoneImage> images = bundle.getParcelableArrayList("deletedImages");
                phoneImageAdapter.refreshAfterDelete(images);
            }
        }
    }

    public int getSelectedPictureCount() {
        return currentImageInfo.selectedImages.size();
    }

    /**
     * Opens the full-screen viewer on the tapped image with the whole album: raw paths, absolute
     * URLs built from the URIs, the PhoneImage list itself, and the tapped image's absolute URL as
     * the starting point. The result comes back to onActivityResult under
     * REQUEST_CODE_IMAGE_SWITCHER.
     */
    public void showImage(String uri) {
        Bundle bundle = new Bundle();
        // The cast of imageList requires it to be an ArrayList at runtime; any other List type
        // throws ClassCastException here.
        bundle.putStringArrayList("paths", currentImageInfo.getImagePaths());
        bundle.putStringArrayList("uris", ImagePathUtil.getAbsoluteUrls(PhoneImageSelectorActivity.this, currentImageInfo.getImageUris()));
        bundle.putParcelableArrayList("images", (ArrayList<? extends Parcelable>) currentImageInfo.imageList);
        bundle.putString("source", "phone");
        bundle.putString("currentUri", ImagePathUtil.getAbsoluteUrl(PhoneImageSelectorActivity.this, uri));
        Intent intent = new Intent(PhoneImageSelectorActivity.this, ImageSwitcherActivity.class);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_SWITCHER);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_select:
                // Whether selection mode is being entered or left, the select-all label starts
                // again from select all.
                tv_select_all.setText(R.string.select_all);
                // In selection mode this label acts as cancel and leaves the mode without
                // deleting; otherwise it enters selection mode, hides the back button and shows
                // the menu popup.
                if (phoneImageAdapter.getMode() == Mode.SELECTION) {
                    dismissEditPop(false);
                } else {
                    phoneImageAdapter.setMode(Mode.SELECTION);
                    tv_select.setText(R.string.cancel);
                    tv_top_bar_title.setText(R.string.please_select);
                    tv_select_all.setVisibility(View.VISIBLE);
                    iv_back.setVisibility(View.GONE);
                    showEditImagePop();
                }
                // Every cell is redrawn in both cases so that each one picks up the new mode.
                phoneImageAdapter.notifyDataSetChanged();
                break;

            case R.id.tv_select_all:
                // Either the adapter's own all-selected flag or a full count counts as all
                // selected, and the tap then clears the selection. Otherwise the whole image list
                // is added to selectedImages and every item in the adapter is marked.
                if (phoneImageAdapter.isAllSelected() || getSelectedPictureCount() == currentImageInfo.getImagePaths().size()) {
                    tv_select_all.setText(R.string.select_all);
                    currentImageInfo.selectedImages.clear();
                    phoneImageAdapter.cancelAllSelected(false);
                    tv_top_bar_title.setText(R.string.please_select);
                } else {
                    tv_select_all.setText(R.string.invert);
                    currentImageInfo.selectedImages.addAll(currentImageInfo.imageList);
                    phoneImageAdapter.setAllSelected();
                    tv_top_bar_title.setText(getString(R.string.selected) +
                            getSelectedPictureCount() +
                            getString(R.string.images));
                }
                break;
        }
    }

    /**
     * Asks for confirmation, placing the selected count between two message strings; only the
     * positive button starts the deletion, and cancel just closes the dialog.
     */
    private void makeSureDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sure_delete1) + getSelectedPictureCount() + getString(R.string.sure_delete2))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedImages();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void deleteSelectedImages() {
        DeleteTask deleteTask = new DeleteTask();
        // The task receives the live selection list, not a copy, and onPostExecute reads that same
        // list again to refresh the grid.
        deleteTask.execute(currentImageInfo.selectedImages);
    }

    /**
     * Deletes the selected files on a background thread, publishes one progress map per file, and
     * returns how many deletions succeeded.
     */
    private class DeleteTask extends AsyncTask<List<PhoneImage>, Map<String, Object>, Integer> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.deleting, true);
            // The total comes from the selection size before any file is touched.
            copyProgressDialog.setTotal(currentImageInfo.selectedImages.size());
        }

        @Override
        protected Integer doInBackground(List<PhoneImage>... params) {
            List<File> images = new ArrayList<File>();
            for (PhoneImage i : params[0]) {
                String path = i.getPath();
                images.add(new File(path));
            }
            int success = 0;
            int i = 0;
            ImageSize = images.size();
            for (File image : images) {
                // A fresh map per update, since onProgressUpdate reads it later on the UI thread
                Map<String, Object> progressMap = new HashMap<String, Object>(2);
                progressMap.put("file", image);
                // The counter is incremented before it is stored, so progress runs from 1 up to
                // the number of files, for example 1, 2, 3 for three files.
                progressMap.put("progress", ++i);
                publishProgress(progressMap);
                // Only a successful delete is counted and announced to the media scanner with the
                // file URI; a failed delete is skipped and only lowers the final success count.
                if (image.delete()) {
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(image);
                    scannerIntent.setData(contentUri);
                    sendBroadcast(scannerIntent);
                    success++;
                }
                try {
                    // A 100 ms pause follows each file, so deleting 20 images spends at least two
                    // seconds in sleep alone.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.e(TAG, "success: " + success);
            return success;
        }

        @Override
        protected void onProgressUpdate(Map<String, Object>... values) {
            Map<String, Object> progressMap = values[0];
            File image = (File) progressMap.get("file");
            Log.e(TAG, "progress: " + progressMap.get("progress") + ", fileName: " + image.getName());
            copyProgressDialog.setOperatingName(image.getName());
            copyProgressDialog.setCurrentIndex((Integer) progressMap.get("progress"));
            // Also asks ContextUtil to update the gallery for the path being deleted.
            ContextUtil.updateGallery(PhoneImageSelectorActivity.this, image.getPath());
        }

        @Override
        protected void onPostExecute(Integer integer) {
            dismissProgressDialog();
            // The grid is refreshed from selectedImages before dismissEditPop(true) runs
            // cancelAllSelected, so the deleted items are still listed when the adapter reads
            // them.
            phoneImageAdapter.refreshAfterDelete(currentImageInfo.selectedImages);
            dismissEditPop(true);
            // The toast compares the success count with ImageSize, for example 4 against 5 when
            // one file could not be removed.
            ContextUtil.customToast(PhoneImageSelectorActivity.this, integer, ImageSize, getString(R.string.delete));
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Turns the selection into files and hands them to ImageManager; progress and outcome come
     * back through the PhoneImageListener callbacks. With judgeRepet true the manager may report
     * duplicates through onRepetDialog, whose overwrite button calls this method again with false.
     */
    private void copy(boolean judgeRepet) {
        List<File> files = new ArrayList<>();
        for (PhoneImage i : currentImageInfo.selectedImages) {
            String path = i.getPath();
            files.add(new File(path));
        }
        imageManager.uploadImages(files, judgeRepet);
    }


    /**
     * Shares the images still selected after dismissEditPop(true), then clears the selection.
     */
    private void share() {
        List<String> paths = new ArrayList<>();
        for (PhoneImage i : currentImageInfo.selectedImages) {
            paths.add(i.getPath());
        }
        currentImageInfo.selectedImages.clear();
        TypeConverUtil.shareFiles(this, paths);
    }

    private void showEditImagePop() {
        // The menu is built and shown only when none exists, so a second call while it is open
        // does nothing.
        if (popMenu == null) {
            popMenu = new MenuPopWindow(PhoneImageSelectorActivity.this);
            popMenu.setOnMenuClickedListener(new MenuPopWindow.OnMenuClickedListener() {
                @Override
                public void onShareClicked() {
                    // Share, copy and delete require at least one selected image.
                    if (getSelectedPictureCount() == 0) {
                        ContextUtil.shortToast(PhoneImageSelectorActivity.this, R.string.at_least_one);
                    } else {
                        // Selection mode is left before sharing. For copy the menu stays open
                        // until onUploadFinish closes it, and for delete until DeleteTask closes
                        // it.
                        dismissEditPop(true);
                        share();
                    }
                }

                @Override
                public void onCopyClicked() {
                    if (getSelectedPictureCount() == 0) {
                        ContextUtil.shortToast(PhoneImageSelectorActivity.this, R.string.at_least_one);
                    } else {
                        copy(true);
                    }
                }

                @Override
                public void onDeleteClicked() {
                    if (getSelectedPictureCount() == 0) {
                        ContextUtil.shortToast(PhoneImageSelectorActivity.this, R.string.at_least_one);
                    } else {
                        makeSureDelete();
                    }
                }
            });
            popMenu.show(tv_select);
        }
    }

    /**
     * Returns the screen to normal mode: labels, back button and title are restored, and the
     * adapter clears its selection. The flag goes to cancelAllSelected; deletion and sharing pass
     * true, while cancelling and copying pass false. The popup is dismissed and nulled only if it
     * is showing.
     */
    private void dismissEditPop(boolean delete) {
        phoneImageAdapter.setMode(Mode.NORMAL);
        tv_select.setText(R.string.select);
        tv_select_all.setText(R.string.select_all);
        tv_select_all.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        phoneImageAdapter.cancelAllSelected(delete);
        tv_top_bar_title.setText(currentImageInfo.getName());
        if (popMenu != null && popMenu.isShowing()) {
            popMenu.dismiss();
            popMenu = null;
        }
    }

    private void showProgressDialog(int resId, boolean isDelete) {
        // The screen stays on for the whole delete or copy and is released in
        // dismissProgressDialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // An existing dialog is reused, so a second call only sets the flag again. Cancelling the
        // dialog stops the ImageManager upload and drops the reference.
        if (copyProgressDialog == null) {
            copyProgressDialog = new CopyProgressDialog(this, isDelete);
            copyProgressDialog.show(resId, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    imageManager.cancelUpload();
                    copyProgressDialog = null;
                }
            });
        }
    }

    private void dismissProgressDialog() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (copyProgressDialog != null && copyProgressDialog.isShowing()) {
            copyProgressDialog.dismiss();
            copyProgressDialog = null;
        }
    }

    /**
     * Each call builds a new two-button dialog from the shared builder and keeps it in repetDialog
     * so that the button handlers can dismiss it.
     */
    private void showRepetDialog(View.OnClickListener conFirmListener, View.OnClickListener cancelListener) {
        repetDialog = repetBuilder.setMessage(getString(R.string.repet))
                .setPositiveButton(getString(R.string.cover), conFirmListener)
                .setNegativeButton(getString(R.string.cancel), cancelListener)
                .createTwoButtonDialog();
        repetDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back while the menu is open leaves selection mode instead of closing the screen.
        if (popMenu != null && popMenu.isShowing()) {
            dismissEditPop(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onUploadPreparing(int total) {
        LogUtil.i(TAG, "onUploadPreparing total " + total);
        // Copying uses the same dialog as deletion, with the copy title and the delete flag set to
        // false.
        showProgressDialog(R.string.copy_to_device, false);
        copyProgressDialog.setTotal(total);
    }

    @Override
    public void onProgressChanged(int percent, int index, String name, String size) {
        // The null check covers a dialog the user has already cancelled. The incoming index is
        // shifted by one before it is shown, so index 0 appears as item 1.
        if (copyProgressDialog != null) {
            copyProgressDialog.setProgress(percent);
            copyProgressDialog.setCurrentIndex(index + 1);
            copyProgressDialog.setOperatingName(name + " : " + size);
        }
    }

    @Override
    public void onRepetDialog() {
        showRepetDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrite: copy again without checking for duplicates
                repetDialog.dismiss();
                copy(false);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repetDialog.dismiss();
                // Cancel stops the pending upload and closes the progress dialog.
                imageManager.cancelUpload();
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onUploadStart() {
        if (copyProgressDialog != null) {
            copyProgressDialog.setCurrentIndex(1);
        }
    }

    @Override
    public void onDeviceLowMemory() {
        // When the device is out of space, the dialog is closed first, then the upload is
        // cancelled and the user is told.
        dismissProgressDialog();
        imageManager.cancelUpload();
        ContextUtil.shortToast(this, R.string.device_low_memory);
    }

    @Override
    public void onUploadFinish() {
        dismissProgressDialog();
        // Copying ends selection mode with false, which passes false to cancelAllSelected just as
        // a plain cancel does.
        dismissEditPop(false);
    }

    @Override
    public void onUploadRetry() {
        if (copyProgressDialog != null) {
            copyProgressDialog.setOperatingName(getString(R.string.retrying));
        }
    }

    @Override
    public void onUploadSuccess(int success, int total) {
        // Unlike the delete toast, no action label is passed here, only the success and total
        // counts.
        ContextUtil.customToast(this, success, total, "");
    }

    @Override
    public void onUploadFailure(int success, int total, String msg) {
        ContextUtil.shortToast(this, getString(R.string.upload_failure) + " " + msg);
    }
}
