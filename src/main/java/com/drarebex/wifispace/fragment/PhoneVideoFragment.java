/*
 * Lists videos from the application's video list in the BaseFragment swipe list. A tapped video is
 * played in VideoPlayActivity, and selected items are converted to File objects for the base
 * class.
 */
package com.drarebex.wifispace.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.drarebex.wifispace.activity.VideoPlayActivity;
import com.drarebex.wifispace.adapter.BaseSwipeAdapter;
import com.drarebex.wifispace.adapter.PhoneVideoAdapter;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.PhoneVideo;
import com.drarebex.wifispace.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 手机存储视频列表 Fragment
 *
 */

public class PhoneVideoFragment extends BaseFragment {
    private PhoneVideoAdapter phoneVideoAdapter;
    private List<PhoneVideo> videoPhoneList;


    @Override
    protected void showFile(int pos) {
        playVideo(pos);
    }

    @NonNull
    @Override
    public List getDataList() {
        // Kept in the field because setAdapter and playVideo read it instead of their arguments.
        videoPhoneList = application.getVideoList();
        return videoPhoneList;
    }

    @Override
    public BaseSwipeAdapter setAdapter(List data) {
        phoneVideoAdapter = new PhoneVideoAdapter(getActivity(), videoPhoneList);
        return phoneVideoAdapter;

    }

    @Override
    protected void setFragmentType() {
        fragmentType = PHONE_FRAGMENT;
    }

    @Override
    protected List<File> getPhoneSelectedFiles(HashMap selectedItems) {
        List<File> files = new ArrayList<>();
        // Each value must be a PhoneVideo, and the order follows HashMap iteration rather than the
        // list.
        Iterator iterator = selectedItems.values().iterator();
        while (iterator.hasNext()) {
            PhoneVideo bean = (PhoneVideo) iterator.next();
            File file = new File(bean.getPath());
            files.add(file);
        }
        return files;
    }

    @Override
    protected int getFileType() {
        return ConstantUtil.VIDEO_TYPE;
    }


    /**
     * 播放视频
     *
     * @param pos 列表位置
     */
    private void playVideo(int pos) {
        // The tapped item's path is sent as the Uri extra. The whole list is sent together with
        // pos as the start position.
        String uri = videoPhoneList.get(pos).getPath();
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        intent.putExtra("action", "action");
        intent.putExtra("Uri", uri);
        LogUtil.e("Uri", uri);
        // The cast needs videoPhoneList to be an ArrayList at runtime; any other List type throws
        // ClassCastException. Unlike the music screen, the list is sent untrimmed whatever its
        // size.
        intent.putParcelableArrayListExtra("list", (ArrayList) videoPhoneList);
        intent.putExtra("position", pos);
        intent.putExtra("media", ConstantUtil.LOCAL_VIDEO);
        startActivity(intent);
    }
}
