/*
 * A test screen with seven buttons, each of which triggers one settings operation and mostly
 * reports the result in a short toast. onCreate inflates the layout, then initView looks up the
 * buttons, and initData registers this activity as their shared click listener and creates the two
 * controllers. onClick sends each button to its own handler by view id. The device-info button
 * first checks the fixed name and password fields, and only passes them to the controller if they
 * pass.
 */
package com.drarebex.wifispace.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.controller.SettingController;
import com.drarebex.wifispace.controller.SettingCtrl;
import com.drarebex.wifispace.util.ToastUtil;

public class SettingDataTestActivity extends Activity implements View.OnClickListener {
    private Button deviceManegeBtn;
    private Button wifiInfoBtn;
    private Button internetInfoBtn;
    private Button appVersionBtn;
    private Button deviceUpdateBtn;
    private Button getLocalCacheBtn;
    private Button clearLocalCacheBtn;

    private SettingController settingController;
    private SettingCtrl settingCtrl;
    /**
     * Fixed values that changeDeviceInfo validates and sends; nothing on this screen edits them.
     */
    private String deviceName = "WiFI-Space-0050";
    private String devicePwd = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingdatatest);
        // initView must run before initData, because initData registers listeners on the buttons
        // that initView assigns.
        initView();
        initData();
    }

    private void initView() {
        deviceManegeBtn = (Button)findViewById(R.id.settingDeviceManageBtn);
        wifiInfoBtn = (Button)findViewById(R.id.settingWifiInfoBtn);
        internetInfoBtn = (Button)findViewById(R.id.settingInternetInfoBtn);
        appVersionBtn = (Button)findViewById(R.id.settingAppVersionBtn);
        deviceUpdateBtn = (Button)findViewById(R.id.settingDeviceUpdataBtn);
        getLocalCacheBtn = (Button)findViewById(R.id.settingGetCacheBtn);
        clearLocalCacheBtn = (Button)findViewById(R.id.settingClearCacheBtn);
    }

    private void initData() {
        deviceManegeBtn.setOnClickListener(this);
        wifiInfoBtn.setOnClickListener(this);
        internetInfoBtn.setOnClickListener(this);
        appVersionBtn.setOnClickListener(this);
        deviceUpdateBtn.setOnClickListener(this);
        getLocalCacheBtn.setOnClickListener(this);
        clearLocalCacheBtn.setOnClickListener(this);
        // Set once here during onCreate. Internet info and device update use settingCtrl, as the
        // settings screen does; the other handlers use settingController.
        settingController = SettingController.getInstance(this);
        settingCtrl = new SettingCtrl(this);
    }

    /**
     * The checks run in order: an empty name is rejected first, then any password of length 1 to
     * 7. For example, a password of length 5 only shows the toast, while lengths 0 and 8 or more
     * reach settingController.changeDeviceInfo.
     */
    private void changeDeviceInfo() {
        if (deviceName.length() == 0) {
            ToastUtil.shortToast(this,"设备名称不能为空！");
        } else {
            if (devicePwd.length() > 0 && devicePwd.length() < 8){
                ToastUtil.shortToast(this, "设备密码至少为8位！");
            } else {
                settingController.changeDeviceInfo(deviceName, devicePwd);
            }
        }
    }

    private void getWifiInfo() {
        // The toast shows whatever string the controller returns.
        ToastUtil.shortToast(this,settingController.getWifiInfo());
    }

    private void getInternetInfo() {
        // The activity class is handed to settingCtrl, which decides what to do with it.
        settingCtrl.clickInternet(InternetActivity.class);
    }

    private void getAppVersion() {
        ToastUtil.shortToast(this,settingController.getAppVersion());
    }

    private void deviceUpdate() {
        settingCtrl.clickFirmwareUpdate(this);
    }

    private void getLocalCache() {
        ToastUtil.shortToast(this,settingController.getLocalCache());
    }

    private void clearLocalCache() {
        // The value returned by clearLocalCache is appended to the fixed prefix by string
        // concatenation.
        ToastUtil.shortToast(this,"清除本地缓存"+settingController.clearLocalCache());
    }

    @Override
    public void onClick(View v) {
        // Each id selects its own handler; a view whose id is not listed is ignored.
        switch (v.getId()) {
            case R.id.settingDeviceManageBtn:
                changeDeviceInfo();
                break;
            case R.id.settingWifiInfoBtn:
                getWifiInfo();
                break;
            case R.id.settingInternetInfoBtn:
                getInternetInfo();
                break;
            case R.id.settingAppVersionBtn:
                getAppVersion();
                break;
            case R.id.settingDeviceUpdataBtn:
                deviceUpdate();
                break;
            case R.id.settingGetCacheBtn:
                getLocalCache();
                break;
            case R.id.settingClearCacheBtn:
                clearLocalCache();
                break;
        }
    }
}
