/*
 * Keeps the main screen's two fragments and its top tabs in step with the phone/device flag stored
 * in MyApplication. Fragments are picked by index, PHONE or DEVICE minus one, so the array order
 * has to follow those constants. initFragment sets the flag to device and adds both fragments.
 * clickPhoneOrDevide reads the current side before changing the flag, then hides it and adds or
 * shows the target, and resumeFragment redisplays the flagged side after recreation. Every
 * fragment method commits the transaction it is given, so each call needs a fresh one.
 */
package com.drarebex.wifispace.controller;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.util.ContextUtil;

/**
 * 主界面 控制器
 */
public class MainController {

    private static final String TAG = MainController.class.getSimpleName();
    private Context mContext;
    private MyApplication application;
    private static MainController mainController;

    public ProgressDialog progressDialog;


    public MainController(Context context) {
        mContext = context;
        application = MyApplication.getMyApplication();
    }


    /**
     * Lazy and unsynchronized; the first context is kept and later ones are ignored.
     */
    public static MainController getInstance(Context context) {
        if (mainController == null) {
            mainController = new MainController(context);
        }
        return mainController;
    }


    //点击手机端或者设备端按钮
    public void clickPhoneOrDevide(int phoneOrDevice, FragmentTransaction fragmentTransaction,
                                   Fragment[] fragments, int fragmentView) {

        // The origin is read before the flag is changed below; reading it afterwards would give
        // the target side.
        int fromPhoneDevice;
        //判断当前所在时手机端还是设备端
        if (application.getIsPhone()) {
            fromPhoneDevice = ConstantUtil.PHONE;
        } else {
            fromPhoneDevice = ConstantUtil.DEVICE;
        }

        //判断要去往时手机端还是设备端
        if (phoneOrDevice == ConstantUtil.PHONE) {
            application.setIsPhone(ConstantUtil.ISPHONE);
        } else if (phoneOrDevice == ConstantUtil.DEVICE) {
            application.setIsPhone(ConstantUtil.ISDEVICE);
        }


        //若去往的界面没有被添加
        if (!fragments[phoneOrDevice - 1].isAdded()) {

            fragmentTransaction.hide(fragments[fromPhoneDevice - 1])
                    .add(fragmentView, fragments[phoneOrDevice - 1]);

            //若去往的界面已经被添加
        } else {

            fragmentTransaction.hide(fragments[fromPhoneDevice - 1])
                    .show(fragments[phoneOrDevice - 1]);

        }
        // commit is called here, so the caller must not commit or reuse this transaction.
        fragmentTransaction.commit();
    }

    //Fragment 重建时，恢复显示当前端的 fragment
    public void resumeFragment(FragmentTransaction fragmentTransaction, Fragment[] fragments, int fragmetnId) {
        // The side comes from the stored flag, not from which fragment happens to be visible after
        // recreation.
        int currentFragment;
        if (application.getIsPhone()) {
            currentFragment = ConstantUtil.PHONE;
        } else {
            currentFragment = ConstantUtil.DEVICE;
        }
        //重建时显示 当前的手机端或者设备端的 fragment
        if (!fragments[0].isHidden()) {
            fragmentTransaction.hide(fragments[0]);
        }
        if (!fragments[1].isHidden()) {
            fragmentTransaction.hide(fragments[1]);
        }

        // Adds the flagged fragment if recreation left it unattached; otherwise just shows it.
        if (!fragments[currentFragment - 1].isAdded()) {
            fragmentTransaction.add(fragmetnId, fragments[currentFragment - 1]);
        } else {
            fragmentTransaction.show(fragments[currentFragment - 1]);
        }
        fragmentTransaction.commit();
    }

    //根据当前所在端设置顶部按钮的选中状态
    public void resetTopTab(TextView phoneTV, TextView deviceTV) {
        if (application.getIsPhone()) {
            phoneTV.setBackgroundResource(R.drawable.main_ltab_selected_bg);
            deviceTV.setBackgroundResource(R.drawable.main_rtab_notselected_bg);
            // The two colour values swap between the tabs, so the selected side always gets
            // -1117190 and the other gets -16009890.
            phoneTV.setTextColor(-1117190);
            deviceTV.setTextColor(-16009890);
        } else {
            phoneTV.setBackgroundResource(R.drawable.main_ltab_notselected_bg);
            deviceTV.setBackgroundResource(R.drawable.main_rtab_selected_bg);
            phoneTV.setTextColor(-16009890);
            deviceTV.setTextColor(-1117190);
        }
    }


    //点击设置按钮
    public void clickSetting(Class settingActivity) {
        Intent settingIntent = new Intent();
        settingIntent.setClass(mContext, settingActivity);
        mContext.startActivity(settingIntent);
    }

    //初始化时 默认跳转到设备端
    public void initFragment(FragmentTransaction fragmentTransaction, Fragment[] fragments, int fragmentView) {
        // Sets the flag to device before adding both fragments to the same container in one
        // commit; nothing here hides either one.
        application.setIsPhone(ConstantUtil.ISDEVICE);

        fragmentTransaction.add(fragmentView, fragments[0]);
        fragmentTransaction.add(fragmentView, fragments[1]);

        fragmentTransaction.commit();
    }

    //点击 查看所有文件  按钮
    public void clickAllFile(Class allfileActivity) {
        // The device side opens the page only while the shared device is connected or connecting;
        // otherwise a toast is shown and no activity starts.
        if (!application.getIsPhone()) {//查看设备端所有文件

            if (MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTED &&
                    MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTING) {

                ContextUtil.shortToast(mContext, R.string.device_not_connected);
                return;
            }
            Intent allFileIntent = new Intent();
            allFileIntent.setClass(mContext, allfileActivity);
            mContext.startActivity(allFileIntent);

        } else {//查看手机端所有端文件

            // Each size() throws NullPointerException while that list is still null; catching it
            // shows the scanning toast instead of opening the page.
            try {
                application.getEditList().size();
                application.getPhotoList().size();
                application.getVideoList().size();
                application.getMusicList().size();
                // Reached only when all four lists above are non-null.
                Intent allFileIntent = new Intent();
                allFileIntent.setClass(mContext, allfileActivity);
                mContext.startActivity(allFileIntent);
            } catch (NullPointerException e) {
                ContextUtil.shortToast(mContext, R.string.scanning_phone);
            }

        }

    }
}
