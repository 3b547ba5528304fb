/*
 * Lists music stored on the device through BaseFragment and opens the player for a tapped track.
 * getDataList reads the list from the application, and setAdapter builds the adapter from that
 * field, so getDataList must run first.
 */
package com.drarebex.wifispace.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.drarebex.wifispace.activity.MusicPlayActivity;
import com.drarebex.wifispace.adapter.BaseSwipeAdapter;
import com.drarebex.wifispace.adapter.DeviceMusicAdapter;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: DeviceMusicFragment
 * @Description: 设备的音乐界面的fragment
 */

public class DeviceMusicFragment extends BaseFragment {
    private ArrayList<DeviceMusic> musicDeviceList;
    private DeviceMusicAdapter deviceMusicAdapter;

    /**
     * 跳转到音乐播放界面
     * @param pos 位置
     */
    private void play(int pos) {
        // Puts the list position under "url" and the track URL under "path". With more than 100
        // tracks, a window of 100 starts at pos and wraps to the front. For example, with 150
        // tracks and pos 120 it holds 120 to 149 then 0 to 69, and position becomes 0, the tapped
        // track.
        DeviceMusic musicSbBean = musicDeviceList.get(pos);
        Intent intent = new Intent(getActivity(), MusicPlayActivity.class);
        intent.putExtra("tag", ConstantUtil.DEVICE);
        intent.putExtra("url", pos);
        intent.putExtra("path", musicSbBean.getUrlPath());
        LogUtil.e("url", pos + "");
        LogUtil.e("path", musicSbBean.getUrlPath());
        Bundle bundle = new Bundle();
        ArrayList<DeviceMusic> list = new ArrayList<>();
        // 列表超过100首时,从当前位置起循环取100首
        if (musicDeviceList.size() > 100) {
            for (int i = pos; i < pos + 100; i++) {
                if (i < musicDeviceList.size()) {
                    list.add(musicDeviceList.get(i));
                } else {
                    list.add(musicDeviceList.get(i - musicDeviceList.size()));
                }
            }
            pos = 0;
        } else {
            list.addAll(musicDeviceList);
        }
        bundle.putParcelableArrayList("list", list);
        bundle.putInt("media", ConstantUtil.STREAM_AUDIO);
        bundle.putInt("position", pos);
        intent.putExtra("params", bundle);
        startActivity(intent);
    }

    @Override
    protected void showFile(int pos) {
        play(pos);
    }

    /**
     * 获取音乐数据
     */
    @Override
    @NonNull
    public List getDataList() {
        musicDeviceList = application.getMusicSbList();
        return musicDeviceList;
    }

    @Override
    public BaseSwipeAdapter setAdapter(List data) {
        // Built from the field set in getDataList; the data argument is not used.
        deviceMusicAdapter = new DeviceMusicAdapter(getActivity(), musicDeviceList);
        return deviceMusicAdapter;
    }

    @Override
    protected void setFragmentType() {
        fragmentType = DEVICE_FRAGMENT;
    }




    @Override
    protected List<File> getPhoneSelectedFiles(HashMap selectedItems) {
        return null;
    }

    @Override
    protected int getFileType() {
        return ConstantUtil.MUSIC_TYPE;
    }


}
