/*
 * Shows the phone's storage summary and per-category file counts on the main screen, and routes
 * taps on the category tiles and the network row. onCreateView inflates the layout, binds the
 * views in initView, then runs initData. initData fills in the space figures from PhoneCtrl, sends
 * the document, image, music and video requests with the shared handler, and registers this
 * fragment as click listener. The handler's MSG_PHONE_* cases and onResume both rebuild each label
 * as a localized name plus the static count from PhoneCtrl. Connection state is read from the
 * static MyApplication.wifiDevice, both when the network row is tapped and when the fragment is
 * shown.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.activity.InternetActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.PhoneCtrl;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.view.RoundProgressBar;

public class MainPhoneFragment extends Fragment implements View.OnClickListener {

    private TextView availMemoryTV;
    private TextView totalAndUsedTV;
    private LinearLayout phoneVideoLL;
    private LinearLayout phonePhotoLL;
    private LinearLayout phoneMusicLL;
    private LinearLayout phoneFileLL;
    private TextView phoneVideoTV;
    private TextView phonePhotoTV;
    private TextView phoneMusicTV;
    private TextView phoneFileTV;
    /**
     * Created in initData during onCreateView; onClick and onResume call it without a null check,
     * so they rely on the view having been created first.
     */
    private PhoneCtrl phoneCtrl;
    private RoundProgressBar powerProgressBar;
    private RelativeLayout rl_network;
    private TextView tv_internet;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mainPhoneFragment = inflater.inflate(R.layout.fragment_main_phone, container, false);
        initView(mainPhoneFragment);
        initData(mainPhoneFragment);
        return mainPhoneFragment;
    }

    private void initView(View view) {
        availMemoryTV = (TextView) view.findViewById(R.id.mainPhoneAvailMemoryTV);
        totalAndUsedTV = (TextView) view.findViewById(R.id.mainPhoneTotalAndUsedTV);
        phoneVideoLL = (LinearLayout) view.findViewById(R.id.mainPhoneVideoLL);
        phonePhotoLL = (LinearLayout) view.findViewById(R.id.mainPhonePhotoLL);
        phoneMusicLL = (LinearLayout) view.findViewById(R.id.mainPhoneMusicLL);
        phoneFileLL = (LinearLayout) view.findViewById(R.id.mainPhoneFileLL);
        phoneVideoTV = (TextView) view.findViewById(R.id.mainPhoneVideoTV);
        phonePhotoTV = (TextView) view.findViewById(R.id.mainPhonePhotoTV);
        phoneMusicTV = (TextView) view.findViewById(R.id.mainPhoneMusicTV);
        phoneFileTV = (TextView) view.findViewById(R.id.mainPhoneFileTV);
        rl_network = (RelativeLayout) view.findViewById(R.id.rl_network);
        tv_internet = (TextView) view.findViewById(R.id.tv_internet);
        powerProgressBar = (RoundProgressBar) view.findViewById(R.id.power_progressbar);

    }

    private void initData(View view) {
        phoneCtrl = new PhoneCtrl(getActivity());
        // The returned array is read by position: index 1 is shown as the available amount, index
        // 0 follows the total label and index 2 follows the used label. The same array goes to
        // getUsedSpacePercent to set the ring's progress.
        String[] result = phoneCtrl.getPhoneSpace();
        LogUtil.i("space", result[0] + result[1] + result[2]);
        availMemoryTV.setText(result[1]);
        totalAndUsedTV.setText(R.string.total_space);
        totalAndUsedTV.append(result[0]);
        totalAndUsedTV.append(getString(R.string.used_memory)+result[2]);
        powerProgressBar.setProgress(PhoneCtrl.getUsedSpacePercent(result));

        // Each request gets the same handler, whose MSG_PHONE_* cases below refresh the matching
        // count label.
        phoneCtrl.getPhoneDocument(handler);
        phoneCtrl.getPhoneImage(handler);
        phoneCtrl.getPhoneMusic(handler);
        phoneCtrl.getPhoneVideo(handler);
        PhoneCtrl.fileCount(getActivity());

        phoneVideoLL.setOnClickListener(this);
        phonePhotoLL.setOnClickListener(this);
        phoneMusicLL.setOnClickListener(this);
        phoneFileLL.setOnClickListener(this);
        rl_network.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each category tile passes its own ConstantUtil id to PhoneCtrl.clicked, while the
        // network row is handled locally by toInternet. Any other view id does nothing.
        switch (v.getId()) {
            case R.id.mainPhoneVideoLL:
                phoneCtrl.clicked(getActivity(), ConstantUtil.VIDEO_ID);
                break;
            case R.id.mainPhonePhotoLL:
                phoneCtrl.clicked(getActivity(), ConstantUtil.PHOTO_ID);
                break;
            case R.id.mainPhoneMusicLL:
                phoneCtrl.clicked(getActivity(), ConstantUtil.MUSIC_ID);
                break;
            case R.id.mainPhoneFileLL:
                phoneCtrl.clicked(getActivity(), ConstantUtil.FILE_ID);
                break;
            case R.id.rl_network:
                toInternet();
                break;
        }
    }

    private void toInternet() {
        // Only the CONNECTED and CONNECTING states open InternetActivity; any other device state
        // shows a short toast instead.
        if (MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTED
                && MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTING) {
            ContextUtil.shortToast(getActivity(),R.string.device_disconnected);
        } else {
            Intent i = new Intent(getActivity(), InternetActivity.class);
            startActivity(i);
        }

    }

    /**
     * Bound to the looper of the thread that constructed the fragment. Each case first resets the
     * label text and then appends the count, so repeated messages never stack counts; for example,
     * a video count of 12 shows as the video string followed by (12).
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantUtil.MSG_PHONE_VIDEO:
                    phoneVideoTV.setText(R.string.video);
                    phoneVideoTV.append("(" + PhoneCtrl.getPhoneVideoNum() + ")");
                    break;

                case ConstantUtil.MSG_PHONE_IMAGE:
                    phonePhotoTV.setText(R.string.picture);
                    phonePhotoTV.append("(" + PhoneCtrl.getPhonePictureNum() + ")");
                    break;

                case ConstantUtil.MSG_PHONE_MUSIC:
                    phoneMusicTV.setText(R.string.music);
                    phoneMusicTV.append("(" + PhoneCtrl.getPhoneMusicNum() + ")");
                    break;

                case ConstantUtil.MSG_PHONE_DOCUMENT:
                    phoneFileTV.setText(R.string.document);
                    phoneFileTV.append("(" + PhoneCtrl.getPhoneDocumentNum() + ")");
                    break;
            }
        }

    };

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
        // Repeats the label and space refresh from initData so figures that changed while the
        // fragment was paused are shown. The counts come from PhoneCtrl's static values, and no
        // new requests are started here.
        phoneVideoTV.setText(R.string.video);
        phoneVideoTV.append("(" + PhoneCtrl.getPhoneVideoNum() + ")");

        phonePhotoTV.setText(R.string.picture);
        phonePhotoTV.append("(" + PhoneCtrl.getPhonePictureNum() + ")");

        phoneMusicTV.setText(R.string.music);
        phoneMusicTV.append("(" + PhoneCtrl.getPhoneMusicNum() + ")");

        phoneFileTV.setText(R.string.document);
        phoneFileTV.append("(" + PhoneCtrl.getPhoneDocumentNum() + ")");

        String[] result = phoneCtrl.getPhoneSpace();
        availMemoryTV.setText(result[1]);
        totalAndUsedTV.setText(R.string.total_space);
        totalAndUsedTV.append(result[0]);
        totalAndUsedTV.append(getString(R.string.used_memory)+result[2]);
        powerProgressBar.setProgress(PhoneCtrl.getUsedSpacePercent(result));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown, the network label becomes the device's station SSID. It falls back to the
        // no_connected string when the state is neither CONNECTED nor CONNECTING, or when the SSID
        // is null.
        if (!hidden) {
            String internet;
            if (MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTED
                    && MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTING) {
                internet = getString(R.string.no_connected);
            } else {
                internet = MyApplication.wifiDevice.getStaSsid();
                if (internet == null) {
                    internet = getString(R.string.no_connected);
                }
            }

            tv_internet.setText(internet);
        } else {
            // When hidden, queued count messages are dropped so the hidden labels are not updated
            // from them.
            handler.removeMessages(ConstantUtil.MSG_PHONE_VIDEO);
            handler.removeMessages(ConstantUtil.MSG_PHONE_IMAGE);
            handler.removeMessages(ConstantUtil.MSG_PHONE_MUSIC);
            handler.removeMessages(ConstantUtil.MSG_PHONE_DOCUMENT);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
