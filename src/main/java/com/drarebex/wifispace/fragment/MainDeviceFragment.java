/*
 * Shows the connected device's file counts per category, storage use, battery and internet link,
 * or a scanning and please-connect state when no device is connected. The view is redrawn from the
 * shared MyApplication.wifiDevice in onResume, in onHiddenChanged and on MainActivity's state
 * callbacks, which reach it only after setActivity registers it. DeviceCtrl requests made with the
 * handler post their replies back to it. Battery updates are cancelled in onPause, in onStop, on
 * hiding and on disconnect, and queued handler messages are purged in onStop and onDetach.
 * Category taps and the network row open other screens only while the device is connected or
 * connecting.
 */
package com.drarebex.wifispace.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.activity.CategoryActivity;
import com.drarebex.wifispace.activity.InternetActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.view.RoundProgressBar;

/**
 * 设备界面
 */

public class MainDeviceFragment extends Fragment implements View.OnClickListener, MainActivity.DeviceStateChangedListener {

    private static final String TAG = MainDeviceFragment.class.getSimpleName();
    private RelativeLayout rl_network;
    public RelativeLayout rl_device_no_searched;
    private TextView tv_internet;
    private RoundProgressBar power_progressbar;
    private RelativeLayout rl_power;
    private ImageView iv_search;
    private TextView tv_scan_no_device;
    private TextView tv_please_connect;
    private DeviceCtrl deviceCtrl;
    private MyApplication application;
    private TextView availMemoryTV;
    private ImageView iv_battery;
    private LinearLayout deviceVideoLL;
    private LinearLayout devicePhotoLL;
    private LinearLayout deviceMusicLL;
    private LinearLayout deviceFileLL;
    public TextView deiviceVideoTV;
    public TextView deivicePhotoTV;
    public TextView deiviceMusicTV;
    public TextView deiviceFileTV;
    private TextView tv_total_and_used_space;
    /**
     * Counts deviceConnected calls. The device's Wi-Fi list is requested only on the first call,
     * and the count is never reset.
     */
    private int connectedCount = 0;


    /**
     * Supplied by setActivity, which must run before the search icon is tapped, since onClick
     * calls into it.
     */
    private MainActivity deviceaAtivity;


    /**
     * Handles replies posted by DeviceCtrl calls that were given this handler: the Wi-Fi list, the
     * internet check and the battery refresh. Each internet reply records the current station name
     * and then redraws the internet label.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ConstantUtil.MSG_DEVICE_WIFI_LIST_GET:
                    MyApplication.wifiDevice.setCurrentSta(MyApplication.wifiDevice.getStaSsid());
                    setCurrentInternet();
                    break;
                case ConstantUtil.NO_INTERNET:
                    // The check's reply can come after the fragment is detached, so the text comes
                    // from the application. Pending messages are purged in onStop and onDetach.
                    MyApplication.wifiDevice.setCurrentSta(MyApplication.getMyApplication().getString(R.string.no_connected));
                    setCurrentInternet();
                    break;
                case ConstantUtil.HAS_INTERNET:
                    MyApplication.wifiDevice.setCurrentSta(MyApplication.wifiDevice.getStaSsid());
                    setCurrentInternet();
                    break;
                case ConstantUtil.MSG_DEVICE_BATTERY_REFRESH:
                    LogUtil.e(TAG, "MSG_DEVICE_BATTERY_REFRESH");
                    setBattery();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Shows the station SSID only when it is non-null and the station is connected; otherwise it
     * shows the not-connected text. Any exception, such as getString on a detached fragment, is
     * swallowed and leaves the label unchanged.
     */
    private void setCurrentInternet() {
        String ssid = MyApplication.wifiDevice.getStaSsid();
        try {
            if (ssid == null || MyApplication.wifiDevice.isStaConnected() == false) {
                ssid = getString(R.string.no_connected);
            }
            tv_internet.setText(ssid);

        } catch (Exception e) {
        }
    }

    private void setBattery() {
        deviceCtrl.setBattery(iv_battery);
    }

    public MainDeviceFragment() {
        deviceaAtivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData sets listeners on the views that
        // initView looks up.
        View v = inflater.inflate(R.layout.fragment_main_device, container, false);
        initView(v);
        initData(v);
        return v;
    }

    private void initView(View v) {
        rl_device_no_searched = (RelativeLayout) v.findViewById(R.id.rl_device_no_searched);
        rl_power = (RelativeLayout) v.findViewById(R.id.rl_power);
        iv_search = (ImageView) v.findViewById(R.id.iv_search);
        tv_scan_no_device = (TextView) v.findViewById(R.id.tv_scan_no_device);
        tv_please_connect = (TextView) v.findViewById(R.id.tv_please_connect);
        rl_network = (RelativeLayout) v.findViewById(R.id.rl_network);
        tv_internet = (TextView) v.findViewById(R.id.tv_internet);
        iv_battery = (ImageView) v.findViewById(R.id.iv_battery);
        power_progressbar = (RoundProgressBar) v.findViewById(R.id.power_progressbar);
        availMemoryTV = (TextView) v.findViewById(R.id.mainDeviceAvailMemoryTV);
        tv_total_and_used_space = (TextView) v.findViewById(R.id.tv_total_and_used_space);
        deviceVideoLL = (LinearLayout) v.findViewById(R.id.mainDeviceVideoLL);
        devicePhotoLL = (LinearLayout) v.findViewById(R.id.mainDevicePhotoLL);
        deviceMusicLL = (LinearLayout) v.findViewById(R.id.mainDeviceMusicLL);
        deviceFileLL = (LinearLayout) v.findViewById(R.id.mainDeviceFileLL);
        deiviceVideoTV = (TextView) v.findViewById(R.id.mainDeviceVideoTV);
        deivicePhotoTV = (TextView) v.findViewById(R.id.mainDevicePhotoTV);
        deiviceMusicTV = (TextView) v.findViewById(R.id.mainDeviceMusicTV);
        deiviceFileTV = (TextView) v.findViewById(R.id.mainDeviceFileTV);
    }

    private void initData(View v) {
        deviceCtrl = new DeviceCtrl(getActivity());
        application = MyApplication.getMyApplication();
        iv_search.setOnClickListener(this);
        deviceVideoLL.setOnClickListener(this);
        devicePhotoLL.setOnClickListener(this);
        deviceMusicLL.setOnClickListener(this);
        deviceFileLL.setOnClickListener(this);
        rl_network.setOnClickListener(this);
        // While DeviceCtrl.tfCardName is still null, the screen starts in its scanning look.
        if (DeviceCtrl.tfCardName == null) {
            search();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // search only changes this screen's icon and text; after it, the activity's search
                // is called.
                search();
                deviceaAtivity.search();
                break;
            case R.id.mainDeviceVideoLL:
                clicked(ConstantUtil.VIDEO_ID);
                break;
            case R.id.mainDevicePhotoLL:
                clicked(ConstantUtil.PHOTO_ID);
                break;
            case R.id.mainDeviceMusicLL:
                clicked(ConstantUtil.MUSIC_ID);
                break;
            case R.id.mainDeviceFileLL:
                clicked(ConstantUtil.FILE_ID);
                break;
            case R.id.rl_network:
                toNetSet();
                break;
            default:
                break;
        }
    }

    private void toNetSet() {
        // Only CONNECTED or CONNECTING opens InternetActivity. Any other state, such as LOST or
        // DISCONNECTED, shows a toast instead.
        if (MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTED && MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTING) {
            ContextUtil.shortToast(getActivity(), R.string.device_disconnected);
        } else {
            Intent i = new Intent(getActivity(), InternetActivity.class);
            startActivity(i);
        }
    }

    private void clicked(int id) {
        if (MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTED && MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTING) {
            ContextUtil.shortToast(getActivity(), R.string.device_not_connected);
        } else {

            // The chosen category goes to the application, not into the intent.
            application.setCategoryId(id);
            Intent categoryIntent = new Intent(getActivity(), CategoryActivity.class);
            startActivity(categoryIntent);
        }
    }

    private void search() {
        // Turns the icon into a spinning, unclickable search indicator. Only deviceDisconnected
        // restores the icon, stops the spin and makes it clickable again.
        iv_search.setImageResource(R.drawable.searching);
        iv_search.setClickable(false);
        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        a.setInterpolator(new LinearInterpolator());
        iv_search.startAnimation(a);
        tv_scan_no_device.setVisibility(View.GONE);
        tv_please_connect.setText(R.string.scanning);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // CONNECTED redraws the connected view, and DISCONNECTED redraws the disconnected one with
        // a toast. Other states leave the view as it is. Battery updates and the ping then start
        // in every state.
        if (MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED) {
            deviceConnected();
        } else if (MyApplication.wifiDevice.getState() == WifiDevice.State.DISCONNECTED) {
            deviceDisconnected(true);
        }
        deviceCtrl.updateBattery(handler);
        deviceCtrl.ping(handler);

    }

    @Override
    public void onPause() {
        super.onPause();
        deviceCtrl.cancelUpdateBattery();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible redraws the view as onResume does but sends no ping, and battery
        // updates restart only through deviceConnected. Being hidden stops them.
        if (hidden == false) {
            if (MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED) {
                deviceConnected();
            } else if (MyApplication.wifiDevice.getState() == WifiDevice.State.DISCONNECTED) {
                deviceDisconnected(true);
            }
        } else {
            deviceCtrl.cancelUpdateBattery();
        }
    }

    /**
     * Each label is its string followed by the count in parentheses, so three videos read as the
     * video label plus "(3)".
     */
    private void setFileNum(int videoNum, int imageNum, int audioNum, int documentNum) {
        deiviceVideoTV.setText(R.string.video);
        deiviceVideoTV.append("(" + videoNum + ")");
        deivicePhotoTV.setText(R.string.picture);
        deivicePhotoTV.append("(" + imageNum + ")");
        deiviceMusicTV.setText(R.string.music);
        deiviceMusicTV.append("(" + audioNum + ")");
        deiviceFileTV.setText(R.string.document);
        deiviceFileTV.append("(" + documentNum + ")");
    }


    @Override
    public void onStop() {
        super.onStop();

        // Purging here stops queued replies from reaching the views after the fragment stops.
        removeMessages();
        deviceCtrl.cancelUpdateBattery();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void removeMessages() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onDeviceConnecting() {
        search();
    }

    @Override
    public void onDeviceConnected() {
        deviceConnected();
    }

    private void deviceConnected() {

        setFileNum(MyApplication.wifiDevice.getVideoNum(), MyApplication.wifiDevice.getImageNum(), MyApplication.wifiDevice.getMusicNum(), MyApplication.wifiDevice.getDocumentNum());
        rl_device_no_searched.setVisibility(View.GONE);
        rl_power.setVisibility(View.VISIBLE);
        tv_total_and_used_space.setVisibility(View.VISIBLE);
        setCurrentInternet();
        tv_total_and_used_space.setText(R.string.total_space);
        // The line reads total label, total size, used label and used size, each taken from the
        // shared device state.
        tv_total_and_used_space.append(MyApplication.wifiDevice.getSizeStr());
        tv_total_and_used_space.append(getString(R.string.used_memory));
        tv_total_and_used_space.append(MyApplication.wifiDevice.getUsedStr());
        availMemoryTV.setText(MyApplication.wifiDevice.getAvailableStr());
        // A used percent of 0.456 gives 45.6, and intValue truncates it to 45 for the ring.
        Float fPercent = MyApplication.wifiDevice.getUsedPercent() * 100;
        int percent = fPercent.intValue();

        power_progressbar.setProgress(percent);
        deviceCtrl.updateBattery(handler);
        connectedCount++;
        // A reconnect on the same fragment instance therefore doesn't fetch the Wi-Fi list again.
        if (connectedCount == 1) {
            deviceCtrl.getWifiList(handler);
        }
    }

    @Override
    public void onDeviceDisconnected(boolean isShowState) {
        // isShowState decides only whether the disconnect toast appears.
        deviceDisconnected(isShowState);
    }

    @Override
    public void onRequestFailure(String s) {

    }


    @Override
    public void onNoTFCardBind() {
        noTFCardBind();
    }

    private void noTFCardBind() {
        // Only shows a toast and leaves the view unchanged.
        ContextUtil.shortToast(getActivity(), R.string.no_device_found);
    }

    @Override
    public void onDetach() {
        removeMessages();
        super.onDetach();
    }

    public void setActivity(MainActivity activity) {
        this.deviceaAtivity = activity;
        // Registers this fragment for MainActivity's device state callbacks.
        this.deviceaAtivity.setStateChangedListener(this);
    }

    private void deviceDisconnected(boolean isShowState) {
        // The state is set to LOST whatever the cause. So after a resume in DISCONNECTED, the next
        // onResume sees LOST and skips both redraws.
        MyApplication.wifiDevice.setState(WifiDevice.State.LOST);
        setFileNum(0, 0, 0, 0);
        tv_internet.setText(R.string.no_connected);
        rl_device_no_searched.setVisibility(View.VISIBLE);
        iv_search.setImageResource(R.drawable.main_fragment_search_iv);
        iv_search.clearAnimation();
        iv_search.setClickable(true);
        tv_scan_no_device.setVisibility(View.VISIBLE);
        rl_power.setVisibility(View.GONE);
        tv_total_and_used_space.setVisibility(View.GONE);
        tv_please_connect.setText(R.string.please_connect);
        deviceCtrl.cancelUpdateBattery();
        deviceCtrl.cancelDownload(handler);
        // onResume and onHiddenChanged always pass true, so a disconnect found there always shows
        // the toast.
        if (isShowState) {
            ContextUtil.shortToast(getActivity(), R.string.device_disconnected);
        }
    }

}
