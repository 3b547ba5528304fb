/*
 * Lets the user edit the device's Wi-Fi name and password and then reconnect the phone to that
 * network. onCreate fills the two fields and attaches the listeners. A valid submit stores name
 * and psd, opens the shared progress dialog, registers a one-shot scan-results receiver, sends the
 * new values through SettingController and opens the Wi-Fi settings prompt. When scan results
 * arrive, the receiver looks for a network whose SSID equals the new name and connects to the
 * first match through LinkWifi. Coming back from system Wi-Fi settings with request code 1 opens
 * MainActivity and closes this screen.
 */
package com.drarebex.wifispace.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.controller.SettingController;
import com.drarebex.wifispace.interfaces.SettingDeviceManageResponse;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.util.LinkWifi;
import com.drarebex.wifispace.util.NetUtils;
import com.drarebex.wifispace.util.WifiAdmin;
import com.drarebex.wifispace.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManagementActivity extends AppCompatActivity{
    private static final String TAG = DeviceManagementActivity.class.getSimpleName();
    WifiAdmin wifiAdmin;
    /**
     * Static, so it is shared by every instance; it is only assigned when getWW runs.
     */
    private static RequestQueue mQueue;

    private MyApplication application;
    private ImageButton btn_zy;

    private EditText password_edit;
    private TextView btn_xiugai;
    private EditText sbname_edit;

    private WifiManager wifiManager = null;
    /**
     * Latest scan results, read by WifiReceiver when the broadcast arrives.
     */
    private List<ScanResult> wifiList;


    private int count = 0;
    /**
     * Created by scanWifi and dismissed by the SettingController callbacks, the receiver and
     * getWW, so scanWifi has to run before any of them fires.
     */
    private ProgressDialog dialog;
    private LinearLayout mBack;

    private WifiReceiver receiverWifi;

    private Timer timer;
    /**
     * Rebuilt by getWifiname on each call to hold every scan result whose SSID matches the entered
     * name.
     */
    private  List<ScanResult> SheBei_Wifi;

    private LinkWifi linkWifi;
    private boolean isWiFi;


    /**
     * false means the password is masked; each tap on the eye button flips it.
     */
    private boolean ishidden = false;

    private String name;
    /**
     * Set on submit and read later by the receiver path; holds the literal "none" when the
     * password field was left empty.
     */
    private String psd;

    /**
     * Passed to startActivityForResult; onActivityResult compares against the literal 1, so both
     * must stay equal.
     */
    private int requestCode = 1;
    private SettingController settingController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_management);
        application = MyApplication.getMyApplication();
        settingController  = SettingController.getInstance(this);

        btn_zy = (ImageButton) findViewById(R.id.wifisettingHideIV);
        password_edit = (EditText) findViewById(R.id.wifisettingPasswordET);
        sbname_edit = (EditText) findViewById(R.id.wifisettingNameET);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mBack= (LinearLayout) findViewById(R.id.wifisettingBackLL);
        wifiAdmin = new WifiAdmin(this);
        btn_xiugai = (TextView) findViewById(R.id.wifisettingChangeInfoTV);

        // The name field is filled with the phone's current Wi-Fi SSID, without the quotes Android
        // puts around it. getApSsid() is only checked for being non-null and non-empty; its value
        // is not shown.
        if(MyApplication.wifiDevice.getApSsid()!=null && !MyApplication.wifiDevice.getApSsid().equals("")){
            // Example: an SSID reported as "Home" with surrounding quotes becomes Home, while a
            // value without both quotes does not match the pattern and is kept as it is.
            String wifi = NetUtils.getWifiInfo(this).getSSID().replaceAll("^\"(.*)\"$", "$1");
            sbname_edit.setText(wifi);
        }
        // A null key leaves the password field empty.
        if(MyApplication.wifiDevice.getApKey()!=null){
            password_edit.setText(MyApplication.wifiDevice.getApKey());
        }

        receiverWifi = new WifiReceiver();
        linkWifi = new LinkWifi(this);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The first two calls only attach click listeners; getfoucse has an empty body.
        getIshidden();
        getSubmit();
        getfoucse();
    }

    /**
     * 输出设备信息
     *
     */
    public void setSb(Context mContext, final HashMap<String, String> hsmap) {

        // Sends the ssid and key entries to the device; both callbacks dismiss the dialog opened
        // by scanWifi, so that dialog must already exist. The rename prompt below is shown
        // straight away and does not wait for this reply.
        settingController.changeDeviceInfo(hsmap.get("ssid"), hsmap.get("key"), new SettingDeviceManageResponse() {
            @Override
            public void onResponse(int what) {
                dialog.dismiss();
                Toast.makeText(DeviceManagementActivity.this, getString(R.string.set_sucess), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onErrorResponse(int what, String error) {
                dialog.dismiss();
                Toast.makeText(DeviceManagementActivity.this, getString(R.string.set_faild), Toast.LENGTH_LONG).show();
            }
        });

        showAlert();
    }

    /**
     * Single OK button that leads to system Wi-Fi settings; cancelling the dialog just closes it
     * and leaves the user on this screen.
     */
    private void showAlert(){
        new AlertDialog.Builder(this)
                .setMessage(R.string.rename_mode)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goSystemSetting();
                    }
                })
                .create().show();

    }

    private void goSystemSetting(){

        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Uses the requestCode field so that onActivityResult can recognise the return from
        // settings.
        startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a hint to the VM, which may ignore it.
        System.gc();
    }

    /**
     * Fetches Api.GetStaConfig and reads the JSON field "set": "on" shows success, any other value
     * shows failure, and both open MainActivity. A body without that field throws JSONException
     * and shows connect_faild without leaving the screen. A null body does nothing, so the dialog
     * stays open.
     */
    public void getWW(Context context){
        mQueue = VolleyUtils.getInstance(context).getmQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.GetStaConfig,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String ret = jsonObject.getString("set");
                                if ("on".equals(ret)) {
                                    dialog.dismiss();
                                    Toast.makeText(DeviceManagementActivity.this, getString(R.string.set_sucess), Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(DeviceManagementActivity.this,MainActivity.class));

                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(DeviceManagementActivity.this, getString(R.string.set_faild), Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(DeviceManagementActivity.this,MainActivity.class));

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog.dismiss();
                                Toast.makeText(DeviceManagementActivity.this, getString(R.string.connect_faild), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                Toast.makeText(DeviceManagementActivity.this, getString(R.string.unconnect_intent), Toast.LENGTH_LONG).show();
                startActivity(new Intent(DeviceManagementActivity.this,MainActivity.class));

            }
        });
        mQueue.add(stringRequest);
    }

    public void getIshidden(){
        btn_zy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the toggle, true means the password is shown in plain text.
                ishidden = !ishidden;
                btn_zy.setSelected(ishidden);

                if (ishidden) {
                    password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码


                } else {
                    password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码

                }

                // Redraws the field, then puts the cursor back at the end of the text once the
                // display mode has changed.
                password_edit.postInvalidate();
                Editable etable = password_edit.getText();
                if (etable instanceof Spannable) {
                    Spannable spanText = (Spannable)etable;
                    Selection.setSelection(spanText, etable.length());
                }

            }
        });
    }

    public void getSubmit(){
        btn_xiugai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rules checked in this order: a password of 1 to 7 characters is rejected, more
                // than 17 is rejected, and an empty name is rejected. An empty password is
                // allowed. For example, 5 fails, 12 passes and 0 is sent as "none".
                int len = password_edit.length();
                int len1 = sbname_edit.length();
                if (len > 0 && len < 8) {
                    Toast.makeText(DeviceManagementActivity.this, getString(R.string.output_faild), Toast.LENGTH_SHORT).show();
                } else if (len > 17) {
                    Toast.makeText(DeviceManagementActivity.this, getString(R.string.output_faild), Toast.LENGTH_SHORT).show();
                } else if(len1 == 0){
                    Toast.makeText(DeviceManagementActivity.this, getString(R.string.output_faild), Toast.LENGTH_SHORT).show();

                }else {
                    name = sbname_edit.getText().toString();

                    HashMap<String, String> hsmap = new HashMap<>();
                    hsmap.put("ssid", sbname_edit.getText().toString());

                    // An empty password is sent to the device, and kept in psd, as the string
                    // "none".
                    if (len == 0){
                        psd = "none";
                        hsmap.put("key","none");
                    }else {
                        hsmap.put("key", password_edit.getText().toString());
                        psd = password_edit.getText().toString();
                    }

                    // Has to run before setSb, because setSb's callbacks dismiss the dialog that
                    // scanWifi creates.
                    scanWifi();
                    setSb(DeviceManagementActivity.this, hsmap);




                }
            }
        });
    }

    /**
     * Does not start a scan itself; it waits for the next scan-results broadcast. The receiver
     * unregisters itself on the first one it gets.
     */
    void scanWifi() {
        dialog = ProgressDialog.show(this, "", getString(R.string.adjust_mashion));
        registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }



    /**
     * Exact, case-sensitive SSID comparison; name1 must not be null. An empty list returns false
     * and leaves SheBei_Wifi empty.
     */
    public boolean getWifiname(List<ScanResult> wifiList1,String name1){
        boolean result = false;
        SheBei_Wifi = new ArrayList<>();
        for (int i = 0; i < wifiList1.size(); i++) {
            if(name1.equals(wifiList1.get(i).SSID)){
                result = true;
                SheBei_Wifi.add(wifiList1.get(i));
            }
        }
        return result;
    }

    class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                Log.i("setWifi", "WifiReceiver:");
                // Unregistering first makes this a one-shot handler, so later scans do not
                // reconnect again.
                unregisterReceiver(this);
                wifiList = wifiManager.getScanResults();
                if(getWifiname(wifiList,name)){
                    // Only the first matching network is used when several access points share the
                    // name.
                    configWifiRelay(SheBei_Wifi.get(0));
                    dialog.dismiss();
                }else {
                    dialog.dismiss();
                }

            }
        }
    }
    public void getfoucse(){

    }
    /**
     * Leaves isWiFi unchanged when there is no active network; otherwise stores whether the active
     * network, of any type, is available.
     */
    public void getWifizt(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) { //有网络连接
            isWiFi = connectivityManager.getActiveNetworkInfo().isAvailable();
        }
    }

    /**
     * The label only decides which password is passed. Any recognised encryption uses psd, which
     * may be "none", and an unrecognised or open network uses "".
     */
    private void configWifiRelay(ScanResult wifiinfo) {
        String CurEncType ="";

        //Check encryption type

        if (wifiinfo.capabilities.contains("WPA2-PSK")) {
            CurEncType = "psk2";
        } else if (wifiinfo.capabilities.contains("WPA-PSK")) {
            CurEncType = "psk";
        } else if (wifiinfo.capabilities.contains("WPA-EAP")) {
            CurEncType = "eap";
        } else if (wifiinfo.capabilities.contains("WEP")) {
            CurEncType = "wep";
        } else {
            CurEncType = "";
        }
        if (!CurEncType.equals("")) {
            int netID = linkWifi.CreateWifiInfo2(wifiinfo, psd);
            linkWifi.ConnectToNetID(netID);

        } else {
            int netID = linkWifi.CreateWifiInfo2(wifiinfo, "");
            linkWifi.ConnectToNetID(netID);

        }
    }
}
