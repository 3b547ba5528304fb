/*
 * Hosts the phone and device tabs, tracks whether the storage device is reachable, and reports
 * changes to a registered DeviceStateChangedListener. A probe starts with
 * deviceCtrl.getTFCardName; its reply triggers refreshDevice, and four more replies (info, space,
 * file count, battery) are tallied in checkSuccess until all have arrived, which marks the device
 * connected. Probes start from a 30-second polling runnable on the main looper, from onResume,
 * from search and from the Wi-Fi-enabled broadcast. Error replies, a USB connection, a missing TF
 * card or Wi-Fi turning off mark the device disconnected, stop polling and retry the probe at most
 * twice in a row.
 */
package com.drarebex.wifispace.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.controller.MainController;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.fragment.MainDeviceFragment;
import com.drarebex.wifispace.fragment.MainPhoneFragment;
import com.drarebex.wifispace.service.BatteryService;
import com.drarebex.wifispace.util.LogUtil;

import java.util.List;

public class MainActivity extends AppCompatActivity implements
        android.view.View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
	private MyApplication application = MyApplication.getMyApplication();
	private TextView phoneTV;
	private TextView deviceTV;
	private ImageView settingIV;
	private LinearLayout allFileLL;

	private MainController mainController;
	private Fragment[] mainFragments;
	private MainPhoneFragment mainPhoneFragment;
	private MainDeviceFragment mainDeviceFragment;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private DeviceStateChangedListener stateChangedListener;

    private DeviceCtrl deviceCtrl;
    private BatteryService batteryService;
	private int containerId;

	/**
	 * One counter per reply kind, indexed 0 info, 1 space, 2 file count, 3 battery; replaced by a
	 * fresh array on disconnect.
	 */
	private int[] checkSuccess = new int[4];
	/**
	 * Whether checkDeviceRunnable is currently scheduled; onDeviceConnected checks it so that no
	 * second copy is posted.
	 */
	private boolean running = false;
	/**
	 * Consecutive disconnects since the last successful connect; it caps the automatic retries.
	 */
	private int reconnect;
	/**
	 * While true, onDeviceConnecting does not notify the listener, so a poll of an already
	 * connected device does not show a connecting state.
	 */
	private boolean connected = false;
	private Handler handler;

	private MessageHandler messageHandler = new MessageHandler();
    private BroadcastReceiver receiver = new StateReceiver();

    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtil.i(TAG, "onReceive action :"+action);
            // Only the disabled and enabled states act, and transitional states are ignored: Wi-Fi
            // turning off drops the device, and turning on starts a probe.
            if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        onDeviceDisconnected(true);
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        deviceCtrl.getTFCardName(messageHandler);
                        break;
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Probe chain: 258 (TF card name) triggers refreshDevice. The replies 274, 276, 277
			// and 283 each count under their own kind in checkIsConnectionDone.
			switch (msg.what) {
                case ConstantUtil.MSG_TF_CARD_NAME:
                    LogUtil.i(TAG,"msg : MSG_TF_CARD_NAME");
                    deviceCtrl.refreshDevice(messageHandler);
                    break;
	            case ConstantUtil.MSG_DEVICE_INFO:
                    LogUtil.i(TAG,"msg : MSG_DEVICE_INFO");
		            checkIsConnectionDone(0);
	                break;
	            case ConstantUtil.MSG_DEVICE_SPACE:
                    LogUtil.i(TAG,"msg : MSG_DEVICE_SPACE");
                    // A space reply while the device reports a USB connection ends the probe as
                    // disconnected instead of being counted.
                    if(MyApplication.wifiDevice.isUsbConnected()){
                        onDeviceDisconnected(true);
                    }else{
                        checkIsConnectionDone(1);
                    }
	            	break;
	            case ConstantUtil.MSG_DEVICE_FILE_NUM:
                    LogUtil.i(TAG,"msg : MSG_DEVICE_FILE_NUM");
	            	checkIsConnectionDone(2);
	            	break;
	            case ConstantUtil.MSG_DEVICE_BATTERY:
                    LogUtil.i(TAG,"msg : MSG_DEVICE_BATTERY");
                    checkIsConnectionDone(3);
	                break;
                case ConstantUtil.MSG_DEVICE_NO_TF_CARD:
                    LogUtil.i(TAG,"msg : MSG_DEVICE_NO_TF_CARD");
                    // The listener hears about the missing card first, then gets the general
                    // disconnect without a toast.
                    if(stateChangedListener != null) stateChangedListener.onNoTFCardBind();
                    onDeviceDisconnected(false);
                    break;
	            case ConstantUtil.MSG_DEVICE_ERR:
                    String eMsg = (String) msg.obj;
                    LogUtil.i(TAG,"msg : MSG_DEVICE_ERR: "+eMsg);
                    onDeviceDisconnected(true);
	                break;
                case ConstantUtil.MSG_REQUEST_FAILURE:
                    String fMsg = (String) msg.obj;
                    LogUtil.i(TAG,"msg : MSG_REQUEST_FAILURE: "+fMsg);
                    // Request failures are only passed on; the connection state and counters stay
                    // as they are.
                    if(stateChangedListener != null) stateChangedListener.onRequestFailure(fMsg);
                    break;
	            }
			}
		}

    /**
     * Every 30 seconds it probes the device unless a download is in progress, and it always
     * reschedules itself, so polling goes on through downloads. onDeviceDisconnected and onDestroy
     * remove it to stop the loop.
     */
    private Runnable checkDeviceRunnable = new Runnable() {
        public void run() {
            LogUtil.e(TAG,"isDownloading: "+application.isDownloading);
            if(!application.isDownloading) {
                onDeviceConnecting();
                LogUtil.i(TAG,"RUNNING...getTFCardName");
                deviceCtrl.getTFCardName(messageHandler);
            }
            handler.postDelayed(this, 30000);
        }
    };

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG,"onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initData();
		deviceCtrl = new DeviceCtrl(this);
		register();
		mainDeviceFragment.setActivity(this);
		// Created before the first post because both the runnable and onDeviceConnected schedule
		// on it; running records whether that post was accepted.
		handler = new Handler(Looper.getMainLooper());
        running = handler.post(checkDeviceRunnable);
	}

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
	protected void onResume() {
        super.onResume();
        transaction = manager.beginTransaction();
        mainController.resumeFragment(transaction, mainFragments, containerId);
        mainController.resetTopTab(phoneTV, deviceTV);
        if(deviceCtrl == null) deviceCtrl = new DeviceCtrl(this);
        // Each return to the screen starts a fresh probe in addition to the polling.
        deviceCtrl.getTFCardName(messageHandler);
	}

	private void initView() {
		phoneTV = (TextView) findViewById(R.id.mainPhoneTV);
		deviceTV = (TextView) findViewById(R.id.mainDeviceTV);
		settingIV = (ImageView) findViewById(R.id.mainSettingIV);
		allFileLL = (LinearLayout) findViewById(R.id.mainBottomBar);
	}

	private void initData() {
		mainController = MainController.getInstance(this);
		manager = getFragmentManager();
		transaction = manager.beginTransaction();

		mainPhoneFragment = new MainPhoneFragment();
		mainDeviceFragment = new MainDeviceFragment();

		mainFragments = new Fragment[2];
		mainFragments[0] = mainPhoneFragment;
		mainFragments[1] = mainDeviceFragment;
		containerId = R.id.mainFragmentContainer;
		mainController.initFragment(transaction, mainFragments, containerId);

		phoneTV.setOnClickListener(this);
		deviceTV.setOnClickListener(this);
		settingIV.setOnClickListener(this);
		allFileLL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainBottomBar:
			mainController.clickAllFile(AllfileActivity.class);
			break;
		case R.id.mainDeviceTV:
			transaction = manager.beginTransaction();
			mainController.clickPhoneOrDevide(ConstantUtil.DEVICE, transaction,
					mainFragments, containerId);
			mainController.resetTopTab(phoneTV, deviceTV);
			break;
		case R.id.mainPhoneTV:
			transaction = manager.beginTransaction();
			mainController.clickPhoneOrDevide(ConstantUtil.PHONE, transaction,
					mainFragments, containerId);
			mainController.resetTopTab(phoneTV, deviceTV);
			break;
		case R.id.mainSettingIV:
			mainController.clickSetting(SettingActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e(TAG,"MainActivity onDestroy");
        // Stops polling and unregisters the receiver registered in onCreate, so neither outlives
        // the activity.
        handler.removeCallbacks(checkDeviceRunnable);
        unregisterReceiver(receiver);
    }

    /**
	 * 搜索 Fragment调用
	 */
	public void search() {
        deviceCtrl.getTFCardName(messageHandler);
	}
    /*
	 * if all info is got, set device connected state to connected
	 */
	private void checkIsConnectionDone(int reply) {
		// Fires once each of the four replies has arrived, which then count as used. A second
		// reply of one kind (two overlapping probes) waits for the next round instead of standing
		// in for a missing one.
		checkSuccess[reply]++;
		// Example: counts {1,1,0,1} wait; a file-count reply makes {1,1,1,1}, which fires and
		// leaves {0,0,0,0}. Starting from {2,1,1,1} would leave {1,0,0,0}.
		if(checkSuccess[0] > 0 && checkSuccess[1] > 0 && checkSuccess[2] > 0 && checkSuccess[3] > 0) {
			for (int i = 0; i < 4; i++) {
				checkSuccess[i]--;
			}
			onDeviceConnected();
		}
	}

	public interface DeviceStateChangedListener {

		void onDeviceConnecting();

		void onDeviceConnected();

		void onDeviceDisconnected(boolean showToast);

        void onNoTFCardBind();

        void onRequestFailure(String msg);
    }

	/**
	 * The shared device state becomes CONNECTING on every poll, but the listener is told only when
	 * the device is not already connected.
	 */
	private void onDeviceConnecting() {
        MyApplication.wifiDevice.setState(WifiDevice.State.CONNECTING);
        if(!connected) {
			if (stateChangedListener != null) {
				stateChangedListener.onDeviceConnecting();
			}
		}
	}

	/**
	 * Clears the retry count, so a later run of disconnects gets its two retries again. The
	 * listener is notified, and the battery service started, only when a listener is set; the
	 * service is not started again if isServiceRunning finds it.
	 */
	private void onDeviceConnected() {
		connected = true;
		MyApplication.wifiDevice.setState(WifiDevice.State.CONNECTED);
		reconnect = 0;
		// A connect after a disconnect starts the 30 s polling again.
		if(!running) running = handler.postDelayed(checkDeviceRunnable, 30000);
		if(stateChangedListener != null) {
			stateChangedListener.onDeviceConnected();
            if(!isServiceRunning(this,"BatteryService")) {
                Intent batteryService = new Intent(this, BatteryService.class);
                startService(batteryService);
            }
		}
	}

	private void onDeviceDisconnected(boolean showToast) {
        connected = false;
        // Stops the 30 s polling until the next connect posts it again. Replies counted so far
        // are dropped, so the next probe counts its own four.
        handler.removeCallbacks(checkDeviceRunnable);
        running = false;
        checkSuccess = new int[4];
        DeviceCtrl.tfCardName = null;
        MyApplication.wifiDevice.setState(WifiDevice.State.DISCONNECTED);
        if (stateChangedListener != null) {
            stateChangedListener.onDeviceDisconnected(showToast);
        }
        // Counts this disconnect: the first and second in a row each launch another probe, and the
        // third and later do not, until a connect resets the count.
        reconnect++;
        if (reconnect < 3) {
            deviceCtrl.getTFCardName(messageHandler);
        }
	}

	public void setStateChangedListener(DeviceStateChangedListener stateChangedListener) {
		this.stateChangedListener = stateChangedListener;
	}
    /**
     * Checks up to 30 running services and matches when a service class name contains the given
     * text, so any name containing "BatteryService" counts. An empty list returns false.
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().contains(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
