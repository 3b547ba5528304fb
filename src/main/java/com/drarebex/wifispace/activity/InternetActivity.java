/*
 * Lists the Wi-Fi networks the device scans, lets the user pick one for the device to join, and
 * shows which network the device is currently joined to. onCreate builds the views and calls
 * scanWifi, which shows a loading dialog and asks DeviceCtrl for the list. Replies come back as
 * messages to the shared handler, which fills wifiList or redraws the connected row. Tapping an
 * open network connects at once, while a secured one first opens a password dialog whose callback
 * checks the entry, stores it per BSSID and connects. The tapped entry is kept in the wifi field,
 * which connectInternet and onBridgeConnectedSucceed read later, so a tap must come before either.
 */
package com.drarebex.wifispace.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.adapter.WifiInternetAdapter;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.dialog.LoadingDialog;
import com.drarebex.wifispace.dialog.MyDiaLog_Wifi;
import com.drarebex.wifispace.entity.WifiListEntity;
import com.drarebex.wifispace.interfaces.OnRecyclerViewItemClickListener;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class InternetActivity extends AppCompatActivity {

    private static final String TAG = InternetActivity.class.getSimpleName();
    /**
     * Name of the private preferences file that maps a network's BSSID to the password last
     * entered for it; getHintPsd reads it and saveInternetPassword writes it.
     */
    private static final String INTERNET_PSD = "internet_password";
    private DeviceCtrl deviceCtrl;
    private WifiManager mainWifi;
    /**
     * Network the user last tapped; its security and channel go with each connect request, and its
     * SSID is recorded on success.
     */
    private WifiListEntity wifi;
    private LinearLayout ll_connected;
    private MyDiaLog_Wifi.DialogCallback dialogCallback;
    private RecyclerView rv_wifi_list, rv_connected;
    private ImageButton ibtn_back;
    private SwipeRefreshLayout srl_refresh_wifi_list;
    private WifiInternetAdapter wifiInternetAdapter;
    /**
     * Backing list shared with wifiInternetAdapter, so it is changed in place and the adapter
     * notified rather than the list being replaced.
     */
    private List<WifiListEntity> wifiList = new ArrayList<>();
    private LoadingDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // device info received
                case ConstantUtil.MSG_DEVICE_INFO:
                    if (MyApplication.wifiDevice.isStaConnected()) {
                        onBridgeConnectedSucceed(true);
                    } else {
                        onBridgeConnectedSucceed(false);
                    }
                    break;
                // wifi scan succeeded
                case ConstantUtil.MSG_DEVICE_WIFI_LIST_GET:
                    dismissLoadingDialog();
                    // Appends rather than replaces; a pull-to-refresh clears the list first, so
                    // each scan's results appear once.
                    wifiList.addAll(MyApplication.wifiDevice.wifiList);
                    wifiInternetAdapter.notifyDataSetChanged();
                    srl_refresh_wifi_list.setRefreshing(false);
                    break;
                // wifi scan failed
                case ConstantUtil.MSG_DEVICE_WIFI_LIST_GET_ERR:
                    dismissLoadingDialog();
                    ContextUtil.shortToast(InternetActivity.this,R.string.failed);
                    srl_refresh_wifi_list.setRefreshing(false);
                    break;
                // check whether the bridge has internet
                case ConstantUtil.MSG_DEVICE_STA_CONNECT_FAIL:
                    // A failed station join is not reported as failure; instead the device is
                    // asked to check internet access, with this same handler taking the reply.
                    deviceCtrl.checkInternet(handler);
                    break;
                // internet available
                case ConstantUtil.MSG_DEVICE_STA_CONNECTED:
                    onBridgeConnectedSucceed(true);
                    break;
                // no internet / request failed
                case ConstantUtil.MSG_REQUEST_FAILURE:
                    onBridgeConnectedSucceed(false);
                    break;
            }
        }
    };


    /**
     * Records the outcome on the shared MyApplication.wifiDevice, then redraws the connected row
     * from that state. On success the trimmed SSID of the tapped network becomes both the station
     * name and the current station, and the connected flag is set with the string "open"; on
     * failure only the flag is set, to "off". The same toast is shown either way.
     */
    private void onBridgeConnectedSucceed(boolean connected) {
        dismissLoadingDialog();
        if(connected){
            MyApplication.wifiDevice.setStaSsid(wifi.getSSID().trim());
            MyApplication.wifiDevice.setStaConnected("open");
            MyApplication.wifiDevice.setCurrentSta(wifi.getSSID().trim());
        }else{
            MyApplication.wifiDevice.setStaConnected("off");
        }
        setConnectedNetwork();
        ContextUtil.customToast(this,R.string.bridge_done);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);
        // Must exist before scanWifi sends the first request and before any list tap calls
        // connectInternet.
        deviceCtrl = new DeviceCtrl(this);
        initView();
        mainWifi = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        scanWifi();
        ibtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InternetActivity.this.finish();
                // Runs after finish so the exit plays the slide-back animation, matching
                // onBackPressed.
                InternetActivity.this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
            }
        });
    }

    private void initView() {
        ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
        srl_refresh_wifi_list = (SwipeRefreshLayout) this.findViewById(R.id.srl_refresh_wifi_list);
        srl_refresh_wifi_list.setColorSchemeResources(R.color.main_notselected_green, R.color.refresh_green);
        srl_refresh_wifi_list.setEnabled(true);
        // Draws the connected row from the state already held in MyApplication, before any reply
        // arrives.
        setConnectedNetwork();
        rv_wifi_list = (RecyclerView) this.findViewById(R.id.rv_wifi_list);
        wifiInternetAdapter = new WifiInternetAdapter(wifiList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                wifi = wifiList.get(position);
                // Only a security value of exactly "NONE" joins straight away with the password
                // string "none"; any other value opens the dialog, prefilled with the password
                // saved for that BSSID.
                if (wifi.getSecurity().equals("NONE")) {
                    LogUtil.e("SSID", wifi.getSSID());
                    connectInternet(wifi.getSSID(), "none");
                } else {
                    String name = wifi.getSSID();
                    String hintPsd = getHintPsd(wifi.getBSSID());
                    // Must run before getDialog, which is handed the dialogCallback field that
                    // this call sets.
                    setDialog(wifi);
                    getDialog(InternetActivity.this, dialogCallback, name, hintPsd);
                }
            }
        });
        rv_wifi_list.setLayoutManager(new LinearLayoutManager(this));
        rv_wifi_list.setAdapter(wifiInternetAdapter);
        rv_wifi_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Swipe-to-refresh is enabled only when scrolling stops at the top: while the list
                // can still scroll up (direction -1), a downward pull should scroll it rather than
                // start a rescan.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.canScrollVertically(-1)) {
                        srl_refresh_wifi_list.setEnabled(false);
                    } else {
                        srl_refresh_wifi_list.setEnabled(true);
                    }
                }
            }
        });
        srl_refresh_wifi_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the rescan makes the old entries vanish, so the
                // handler's addAll starts from empty.
                wifiList.clear();
                wifiInternetAdapter.notifyDataSetChanged();
                scanWifi();
            }
        });
    }

    private String getHintPsd(String bssid) {
        SharedPreferences prefs;
        prefs = getSharedPreferences(INTERNET_PSD, MODE_PRIVATE);
        // Returns an empty string when nothing was saved for this BSSID, so the dialog gets an
        // empty hint.
        return prefs.getString(bssid, "");
    }

    /**
     * Looks up the views on each call because it runs both from initView and after every connect
     * result. The row is shown only when the device reports a station connection and has a current
     * station entry; if connected with no entry, visibility stays as it was.
     */
    private void setConnectedNetwork() {
        rv_connected = (RecyclerView) this.findViewById(R.id.rv_connected);
        ll_connected = (LinearLayout) this.findViewById(R.id.ll_connected_wifi);
        if (MyApplication.wifiDevice.isStaConnected()) {
            WifiListEntity entity = MyApplication.wifiDevice.getCurrentSta();
            if (entity != null) {
                entity.setConnected(true);
                List<WifiListEntity> list = new ArrayList<>();
                list.add(entity);
                ll_connected.setVisibility(View.VISIBLE);
                rv_connected.setLayoutManager(new LinearLayoutManager(this));
                rv_connected.setAdapter(new WifiInternetAdapter(list, null));
            }
        } else {
            ll_connected.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    void scanWifi() {
        showLoadingDialog();
        deviceCtrl.getWifiList(handler);
    }

    /**
     * A dialog is created only when none is held, so overlapping requests such as a scan and a
     * connect share one dialog.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // Nulls the field after dismissing, so the next showLoadingDialog creates a fresh dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void setDialog(final WifiListEntity wifi) {
        dialogCallback = new MyDiaLog_Wifi.DialogCallback() {

            @Override
            public void dialogdo(final String name, String psd) {
                // Passwords of 1 to 7 characters are refused with a toast and nothing is sent. An
                // empty password with a name of 1 to 15 characters joins as open with "none".
                // Anything else is saved under the BSSID and sent. Examples: "abc" is refused, ""
                // with "Home" joins open, and "password1" is stored and sent.
                if (psd.length() < 8 && psd.length() > 0) {
                    Toast.makeText(InternetActivity.this,
                            InternetActivity.this.getString(R.string.psd_discorrect),
                            Toast.LENGTH_SHORT).show();
                } else if ((psd.length() == 0) && name.length() > 0 && name.length() < 16) {
                    connectInternet(name, "none");
                } else {
                    saveInternetPassword(wifi.getBSSID(), psd);
                    connectInternet(name, psd);
                }
            }
        };
    }

    private void saveInternetPassword(String bssid, String value) {
        SharedPreferences sp;
        sp = getSharedPreferences(INTERNET_PSD, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(bssid, value);
        // commit writes synchronously, so the hint is stored before the connect request goes out.
        editor.commit();
    }

    private void connectInternet(String name, String psd) {
        showLoadingDialog();
        // Security and channel come from the wifi field, not from the dialog, so the name passed
        // in is sent with the tapped network's settings.
        deviceCtrl.connectInternet(handler,name,psd,wifi.getSecurity(),wifi.getChannel());
    }

    private void getDialog(Context context, MyDiaLog_Wifi.DialogCallback dialogCallback, String name,
                           String hintPsd) {
        MyDiaLog_Wifi mydialog = new MyDiaLog_Wifi(context);
        mydialog.setDialogCallback(dialogCallback, name, hintPsd);
        mydialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same exit animation as the back button in the title bar.
        this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }
}
