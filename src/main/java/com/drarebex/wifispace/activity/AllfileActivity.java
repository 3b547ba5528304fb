/*
 * Shows a screen with two tabs, a phone file list and a device file list, each held by its own
 * fragment inside one container. onCreate loads the layout and looks up the views. It then hands
 * both fragments, a first transaction and the container id to AllFileController, which the
 * activity also calls on each tab click and back press. The back button's action depends on a flag
 * read from MyApplication. Tapping the top bar hides the device fragment's bottom bar through a
 * static field on that fragment.
 */
package com.drarebex.wifispace.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.AllFileController;
import com.drarebex.wifispace.fragment.AllFileDeviceFragment;
import com.drarebex.wifispace.fragment.AllFilePhoneFragment;

public class AllfileActivity extends Activity implements View.OnClickListener {
    private FragmentManager manager;
    private FragmentTransaction transaction;

    private LinearLayout backLL;
    private TextView allFilePhoneTV;
    private TextView allFileDeviceTV;
    private RelativeLayout allFilePhoneTopRL;
    private AllFilePhoneFragment allFilePhoneFragment;// 手机文件列表
    private AllFileDeviceFragment allFileDeviceFragment;// 设备文件列表

    private Fragment[] allFileFragments;// 存储手机和设备的文件fragment
    /**
     * The single container both tab fragments are placed into; the same id goes to every
     * controller call.
     */
    private int allFileContainerId = R.id.allFileFragmentContainer;
    private AllFileController allFileController;// tab切换的对应操作
    private MyApplication application;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allfile);
        initView();
        initData();
    }

    private void initView() {
        backLL = (LinearLayout) findViewById(R.id.allFileBackLL);
        allFilePhoneTV = (TextView) findViewById(R.id.allFilePhoneTV);
        allFileDeviceTV = (TextView) findViewById(R.id.allFileDeviceTV);
        allFilePhoneTopRL = (RelativeLayout) findViewById(R.id.allFileTopRL);
    }

    private void initData() {
        application = MyApplication.getMyApplication();
        // 初始化
        allFileController = AllFileController.getInstance(this);

        manager = getFragmentManager();
        transaction = manager.beginTransaction();
        allFilePhoneFragment = new AllFilePhoneFragment();
        allFileDeviceFragment = new AllFileDeviceFragment();

        // Index 0 is the phone fragment and index 1 the device fragment; this array is passed
        // as-is to initAllFileFragment and clickPhoneOrDevice.
        allFileFragments = new Fragment[2];
        allFileFragments[0] = allFilePhoneFragment;
        allFileFragments[1] = allFileDeviceFragment;

        // Called with the transaction begun just above and before any listener is attached, so no
        // tab click can reach the controller first.
        allFileController.initAllFileFragment(transaction, allFileFragments, allFileContainerId);
        allFileController.resetTopTab(allFilePhoneTV, allFileDeviceTV);

        backLL.setOnClickListener(this);
        allFilePhoneTV.setOnClickListener(this);
        allFileDeviceTV.setOnClickListener(this);
        allFilePhoneTopRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.allFileBackLL:
                // 判断点了后退，是需要上一级目录还是返回界面。
                if (application.getIsPhone()) {
                    // When the flag is set the controller receives this activity; otherwise it
                    // gets the device fragment and that fragment's public handler field.
                    allFileController.clickBack(this);
                }else {
                    allFileController.clickDeviceFragmentBack(allFileDeviceFragment, allFileDeviceFragment.handler);
                }
                break;

            case R.id.allFilePhoneTV:
                // A new transaction is begun for every tab switch instead of reusing the one from
                // initData.
                transaction = manager.beginTransaction();
                allFileController.clickPhoneOrDevice(ConstantUtil.PHONE, transaction, allFileFragments, allFileContainerId);
                allFileController.resetTopTab(allFilePhoneTV, allFileDeviceTV);
                break;

            case R.id.allFileDeviceTV:
                transaction = manager.beginTransaction();
                allFileController.clickPhoneOrDevice(ConstantUtil.DEVICE, transaction, allFileFragments, allFileContainerId);
                allFileController.resetTopTab(allFilePhoneTV, allFileDeviceTV);
                break;

            case R.id.allFileTopRL:
                // The bar is a static field on the fragment class, so it can be null, for example
                // before that fragment has set it; it is only hidden here, never shown.
                if (AllFileDeviceFragment.allFileDeviceBottomBarLL != null) {
                    if (AllFileDeviceFragment.allFileDeviceBottomBarLL.getVisibility() == View.VISIBLE) {
                        AllFileDeviceFragment.allFileDeviceBottomBarLL.setVisibility(View.GONE);
                    }
                }
                break;

            default:
                break;
        }
    }
}
