/*
 * Shows files by category, with a top switch between phone and device and a bottom bar of four
 * categories (video, photo, music, file), using eight fragments that share one container. initData
 * builds the fragments, registers them with CategoryController through a first transaction, sets
 * the initial state of the top tabs and bottom bar, and then attaches click listeners. Each click
 * begins a new transaction and passes a constant, the fragment array and the container id to the
 * controller, then redraws the tabs or the bottom bar. Back presses are offered to the fragments
 * before the activity is allowed to close.
 */
package com.drarebex.wifispace.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.CategoryController;
import com.drarebex.wifispace.fragment.DeviceDocumentFragment;
import com.drarebex.wifispace.fragment.DeviceImageFragment;
import com.drarebex.wifispace.fragment.DeviceMusicFragment;
import com.drarebex.wifispace.fragment.DeviceVideoFragment;
import com.drarebex.wifispace.fragment.PhoneDocumentFragment;
import com.drarebex.wifispace.fragment.PhoneImageFolderFragment;
import com.drarebex.wifispace.fragment.PhoneMusicFragment;
import com.drarebex.wifispace.fragment.PhoneVideoFragment;

public class CategoryActivity extends AppCompatActivity implements View.OnClickListener {
    private FragmentTransaction transaction;
    private FragmentManager manager;
    private PhoneVideoFragment phoneVideoFragment;
    private PhoneImageFolderFragment phoneImageFolderFragment;
    private PhoneMusicFragment phoneMusicFragment;
    private PhoneDocumentFragment phoneDocumentFragment;
    private DeviceVideoFragment deviceVideoFragment;
    private DeviceImageFragment deviceImageFragment;
    private DeviceMusicFragment deviceMusicFragment;
    private DeviceDocumentFragment deviceDocumentFragment;

    private LinearLayout bottomVideoLL;
    private LinearLayout bottomPhotoLL;
    private LinearLayout bottomMusicLL;
    private LinearLayout bottomFileLL;

    private ImageView bottomVideoIV;
    private TextView bottomVideoTV;
    private ImageView bottomPhotoIV;
    private TextView bottomPhotoTV;
    private ImageView bottomMusicIV;
    private TextView bottomMusicTV;
    private ImageView bottomFileIV;
    private TextView bottomFileTV;

    private TextView phoneTV;
    private TextView deviceTV;
    /**
     * Container view id shared by all eight fragments and passed to every controller call.
     */
    private int containerId = R.id.categoryFragmentContainer;
    /**
     * Holds the eight fragments in the fixed order built in initData.
     */
    private Fragment[] categoryFragments;
    private ImageButton iv_back;
    private CategoryController categoryController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageButton) findViewById(R.id.iv_back);
        phoneTV = (TextView) findViewById(R.id.categoryPhoneTV);
        deviceTV = (TextView) findViewById(R.id.categoryDeviceTV);

        bottomVideoLL = (LinearLayout) findViewById(R.id.categoryBottomVideoLL);
        bottomPhotoLL = (LinearLayout) findViewById(R.id.categoryBottomPhotoLL);
        bottomMusicLL = (LinearLayout) findViewById(R.id.categoryBottomMusicLL);
        bottomFileLL = (LinearLayout) findViewById(R.id.categoryBottomFileLL);

        bottomVideoIV = (ImageView) findViewById(R.id.categoryBottomVideoIV);
        bottomVideoTV = (TextView) findViewById(R.id.categoryBottomVideoTV);
        bottomPhotoIV = (ImageView) findViewById(R.id.categoryBottomPhotoIV);
        bottomPhotoTV = (TextView) findViewById(R.id.categoryBottomPhotoTV);
        bottomMusicIV = (ImageView) findViewById(R.id.categoryBottomMusicIV);
        bottomMusicTV = (TextView) findViewById(R.id.categoryBottomMusicTV);
        bottomFileIV = (ImageView) findViewById(R.id.categoryBottomFileIV);
        bottomFileTV = (TextView) findViewById(R.id.categoryBottomFileTV);
    }

    private void initData() {
        // The controller is obtained with this activity before any fragment exists, and every
        // click handler below uses it.
        categoryController = CategoryController.getInstance(this);

        manager = getFragmentManager();
        // This first transaction is handed to initFragment only; clicks later begin their own.
        transaction = manager.beginTransaction();
        phoneVideoFragment = new PhoneVideoFragment();
        phoneImageFolderFragment = new PhoneImageFolderFragment();
        phoneMusicFragment = new PhoneMusicFragment();
        phoneDocumentFragment = new PhoneDocumentFragment();
        deviceVideoFragment = new DeviceVideoFragment();
        deviceImageFragment = new DeviceImageFragment();
        deviceMusicFragment = new DeviceMusicFragment();
        deviceDocumentFragment = new DeviceDocumentFragment();

        // Slots 0 to 3 hold phone fragments and 4 to 7 device fragments, each group in the order
        // video, image, music, document. The index of a fragment therefore tells both its source
        // and its category, and reordering changes which fragment the controller receives at each
        // index.
        categoryFragments = new Fragment[8];
        categoryFragments[0] = phoneVideoFragment;
        categoryFragments[1] = phoneImageFolderFragment;
        categoryFragments[2] = phoneMusicFragment;
        categoryFragments[3] = phoneDocumentFragment;
        categoryFragments[4] = deviceVideoFragment;
        categoryFragments[5] = deviceImageFragment;
        categoryFragments[6] = deviceMusicFragment;
        categoryFragments[7] = deviceDocumentFragment;

        categoryController.initFragment(transaction, categoryFragments, containerId);// 初始化
        categoryController.resetTopTab(phoneTV, deviceTV);// 重制上面的两个
        // The eight views are passed as icon and text pairs in the order video, photo, music,
        // file; the same order is repeated in each bottom-bar click below.
        categoryController.resetBottomCategory(
                bottomVideoIV, bottomVideoTV,
                bottomPhotoIV, bottomPhotoTV,
                bottomMusicIV, bottomMusicTV,
                bottomFileIV, bottomFileTV
        );// 重制底部的分类显示

        // Listeners are attached last, so every click finds the controller and the fragment array
        // already in place.
        iv_back.setOnClickListener(this);
        phoneTV.setOnClickListener(this);
        deviceTV.setOnClickListener(this);
        bottomVideoLL.setOnClickListener(this);
        bottomPhotoLL.setOnClickListener(this);
        bottomMusicLL.setOnClickListener(this);
        bottomFileLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回按钮
            case R.id.iv_back:
                // Closes the activity directly, unlike the system back key, which goes through
                // onBackPressed and may be absorbed by a fragment.
                finish();
                break;
            case R.id.categoryPhoneTV:
                // Each switch begins a new transaction from the manager rather than reusing the
                // one from initData; the top tabs are redrawn after the controller call.
                transaction =manager.beginTransaction();
                categoryController.clickPhoneOrDevide(ConstantUtil.PHONE, transaction, categoryFragments, containerId);
                categoryController.resetTopTab(phoneTV, deviceTV);
                break;
            case R.id.categoryDeviceTV:
                transaction =manager.beginTransaction();
                // Same call as the phone case with the same array and container; only the PHONE or
                // DEVICE constant differs.
                categoryController.clickPhoneOrDevide(ConstantUtil.DEVICE, transaction, categoryFragments, containerId);
                categoryController.resetTopTab(phoneTV, deviceTV);
                break;
            case R.id.categoryBottomVideoLL:
                transaction =manager.beginTransaction();
                // Each bottom case passes its own category id (VIDEO_ID, PHOTO_ID, MUSIC_ID or
                // FILE_ID) and then redraws all four bottom items, not just the one tapped.
                categoryController.clickCategory(ConstantUtil.VIDEO_ID, transaction, categoryFragments, containerId);
                categoryController.resetBottomCategory(
                        bottomVideoIV, bottomVideoTV,
                        bottomPhotoIV, bottomPhotoTV,
                        bottomMusicIV, bottomMusicTV,
                        bottomFileIV, bottomFileTV
                );// 重制底部的分类显示
                break;
            case R.id.categoryBottomPhotoLL:
                transaction =manager.beginTransaction();
                categoryController.clickCategory(ConstantUtil.PHOTO_ID, transaction, categoryFragments, containerId);
                categoryController.resetBottomCategory(
                        bottomVideoIV, bottomVideoTV,
                        bottomPhotoIV, bottomPhotoTV,
                        bottomMusicIV, bottomMusicTV,
                        bottomFileIV, bottomFileTV
                );// 重制底部的分类显示
                break;
            case R.id.categoryBottomMusicLL:
                transaction =manager.beginTransaction();
                categoryController.clickCategory(ConstantUtil.MUSIC_ID, transaction, categoryFragments, containerId);
                categoryController.resetBottomCategory(
                        bottomVideoIV, bottomVideoTV,
                        bottomPhotoIV, bottomPhotoTV,
                        bottomMusicIV, bottomMusicTV,
                        bottomFileIV, bottomFileTV
                );// 重制底部的分类显示
                break;
            case R.id.categoryBottomFileLL:
                transaction =manager.beginTransaction();
                categoryController.clickCategory(ConstantUtil.FILE_ID, transaction, categoryFragments, containerId);
                categoryController.resetBottomCategory(
                        bottomVideoIV, bottomVideoTV,
                        bottomPhotoIV, bottomPhotoTV,
                        bottomMusicIV, bottomMusicTV,
                        bottomFileIV, bottomFileTV
                );// 重制底部的分类显示
                break;

            default:
                break;
        }

    }

    /**
     * The && chain is evaluated left to right and stops at the first false. For example, if
     * deviceDocumentFragment returns false, deviceImageFragment has already been asked, but the
     * music, video and phone fragments after it are never called.
     */
    @Override
    public void onBackPressed() {
        // 只有所有fragment都不再处理返回键时才关闭界面
        boolean result = deviceImageFragment.onBackPressed() && deviceDocumentFragment.onBackPressed()
                && deviceMusicFragment.onBackPressed() && deviceVideoFragment.onBackPressed()
                && phoneDocumentFragment.onBackPressed() && phoneMusicFragment.onBackPressed()
                && phoneVideoFragment.onBackPressed();
        if (result) {
            // Only reached when every fragment in the chain returned true; otherwise the press is
            // consumed and the activity stays open.
            super.onBackPressed();//可以退出到上一个Activity
        }
    }
}
