/*
 * Settings screen that shows the app version, Wi-Fi state, local cache size, connected network and
 * firmware version, and routes each row's click to SettingCtrl. Where a row leads to another
 * screen, it passes the class of the activity to open. onCreate builds both controllers, then
 * finds the views, then fills and wires them, and onResume refreshes the Wi-Fi and network rows.
 */
package com.drarebex.wifispace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.controller.SettingController;
import com.drarebex.wifispace.controller.SettingCtrl;

/**
 * @description 设置界面
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout backLL;
    private RelativeLayout deviceManageRL;
    private TextView wifiTV;
    private RelativeLayout helpnotesRL,rl_firmware_update,rl_setting_internet;
    private RelativeLayout clearCacheRL;
    private TextView clearCacheTV,tv_connected_internet,tv_firmware_version;

    /**
     * Per-screen helper that fills the rows and handles every row click.
     */
    private SettingCtrl settingCtrl;
    /**
     * Shared instance, used here only for the app version label.
     */
    private SettingController settingController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Both controllers must exist before initView, which reads the app version, and before
        // initData, which fills the rows through settingCtrl.
        settingController = SettingController.getInstance(this);
        settingCtrl = new SettingCtrl(this);
        initView();
        initData();
    }

    /**
     * @description 初始化 view
     */
    private void initView(){
        backLL = (LinearLayout)findViewById(R.id.settingBackLL);
        deviceManageRL = (RelativeLayout)findViewById(R.id.settingDeviceManageRL);
        wifiTV = (TextView)findViewById(R.id.settingWifiTV);
        tv_connected_internet = (TextView)findViewById(R.id.tv_connected_internet);
        tv_firmware_version = (TextView)findViewById(R.id.tv_firmware_version);
        TextView tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        tv_app_version.setText(settingController.getAppVersion());
        helpnotesRL = (RelativeLayout)findViewById(R.id.settingHelpNotesRL);
        clearCacheRL = (RelativeLayout)findViewById(R.id.settingClearCacheRL);
        clearCacheTV = (TextView)findViewById(R.id.settingClearCacheTV);
        rl_firmware_update = (RelativeLayout) findViewById(R.id.rl_firmware_update);
        rl_setting_internet = (RelativeLayout) findViewById(R.id.rl_setting_internet);
    }

    /**
     * @description 设置事件监听
     */
    private void initData(){
        backLL.setOnClickListener(this);
        deviceManageRL.setOnClickListener(this);
        // The Wi-Fi and network rows are also refreshed in onResume, so on first launch they are
        // filled twice, once here and once on resume.
        settingCtrl.showWifiState(wifiTV);

        helpnotesRL.setOnClickListener(this);

        settingCtrl.showLocalCache(clearCacheTV);
        clearCacheRL.setOnClickListener(this);

        settingCtrl.showConnectedInternet(tv_connected_internet);
        settingCtrl.showFirmwareVersion(tv_firmware_version);
        rl_firmware_update.setOnClickListener(this);
        rl_setting_internet.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settingBackLL:
                finish();
                break;
            case R.id.settingDeviceManageRL:
                settingCtrl.clickDeviceManage(DeviceManagementActivity.class);
                break;
            case R.id.settingClearCacheRL:
                // Clearing the cache passes this activity and the cache label to the controller.
                settingCtrl.clickClearCache(this,clearCacheTV);
                break;
            case R.id.settingHelpNotesRL:
                settingCtrl.clickHelpNotes(HelpnotesActivity.class);
                break;
            case R.id.rl_firmware_update:
                // The firmware update row passes this activity rather than a target class.
                settingCtrl.clickFirmwareUpdate(this);
                break;
            case R.id.rl_setting_internet:
                settingCtrl.clickInternet(InternetActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only these two rows are refreshed on return; the cache size and firmware version keep
        // the values set in onCreate.
        settingCtrl.showWifiState(wifiTV);
        settingCtrl.showConnectedInternet(tv_connected_internet);
    }
}
