/*
 * Lists audio files from the application's music list in the BaseFragment swipe list and starts
 * MusicPlayActivity with a playlist built around the tapped track.
 */
package com.drarebex.wifispace.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.drarebex.wifispace.activity.MusicPlayActivity;
import com.drarebex.wifispace.adapter.BaseSwipeAdapter;
import com.drarebex.wifispace.adapter.PhoneMusicAdapter;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.PhoneMusic;
import com.drarebex.wifispace.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 手机存储音频列表 Fragment
 *
 */

public class PhoneMusicFragment extends BaseFragment {

    private PhoneMusicAdapter phoneMusicAdapter;
    private List<PhoneMusic> musicPhoneList;

    @Override
    protected void showFile(int pos) {
        playMusic(pos);
    }


    /**
     * 播放音频
     *
     * @param pos 列表位置
     */
    private void playMusic(int pos) {
        PhoneMusic music = musicPhoneList.get(pos);
        Intent intent = new Intent(getActivity(), MusicPlayActivity.class);
        // The track's path is sent as the id extra, alongside the PHONE tag.
        intent.putExtra("tag", ConstantUtil.PHONE);
        intent.putExtra("id", music.getPath());

        Bundle bundle = new Bundle();
        ArrayList<PhoneMusic> list = new ArrayList<>();
        // A list of more than 100 tracks is cut to a window of 100 that starts at the tapped track
        // and wraps to the start. For example, with 150 tracks and pos 120 the window holds tracks
        // 120 to 149 and then 0 to 69. position becomes 0 because the tapped track is first in the
        // window.
        if (musicPhoneList.size() > 100) {
            for (int i = pos; i < pos + 100; i++) {
                if (i < musicPhoneList.size()) {
                    list.add(musicPhoneList.get(i));
                } else {
                    list.add(musicPhoneList.get(i - musicPhoneList.size()));
                }
            }
            pos = 0;
        } else {
            // A list of 100 tracks or fewer is sent whole, and pos is kept as the start position.
            list.addAll(musicPhoneList);
        }

        bundle.putParcelableArrayList("list", list);
        bundle.putInt("media", ConstantUtil.LOCAL_AUDIO);
        bundle.putInt("position", pos);
        intent.putExtra("params", bundle);
        startActivity(intent);

        LogUtil.i("music", "play music name: " + music.getName());
        LogUtil.i("music", "play music path: " + music.getPath());
    }

    @NonNull
    @Override
    public List getDataList() {
        // Kept in the field so that setAdapter and playMusic use this same list; setAdapter
        // ignores its data argument.
        musicPhoneList = application.getMusicList();
        return musicPhoneList;
    }

    @Override
    public BaseSwipeAdapter setAdapter(List data) {
        phoneMusicAdapter = new PhoneMusicAdapter(getActivity(), musicPhoneList);
        return phoneMusicAdapter;
    }

    @Override
    protected void setFragmentType() {
        fragmentType = PHONE_FRAGMENT;
    }

    @Override
    protected List<File> getPhoneSelectedFiles(HashMap selectedItems) {
        List<File> files = new ArrayList<>();
        // Keys are ignored and each selected value must be a PhoneMusic. Files follow HashMap
        // iteration order.
        Iterator iterator = selectedItems.values().iterator();
        while (iterator.hasNext()) {
            PhoneMusic bean = (PhoneMusic) iterator.next();
            File file = new File(bean.getPath());
            files.add(file);
        }
        return files;
    }

    @Override
    protected int getFileType() {
        return ConstantUtil.MUSIC_TYPE;
    }
}
