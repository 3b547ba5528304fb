/*
 * Shows the phone's image folders in a RecyclerView and opens PhoneImageSelectorActivity for the
 * folder that is tapped. The folder list comes from MyApplication.getPhotoList.
 * PhoneCtrl.getPhoneImage is called on every resume and on each pull-to-refresh. When
 * MSG_PHONE_IMAGE arrives, the handler reloads the list into the adapter and stops the refresh
 * spinner. The chosen folder reaches the next screen through the shared application.imageInfo
 * field, not through the intent.
 */
package com.drarebex.wifispace.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.activity.PhoneImageSelectorActivity;
import com.drarebex.wifispace.adapter.PhoneImageFolderAdapter;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.PhoneCtrl;
import com.drarebex.wifispace.entity.ImageInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 手机图片文件夹列表
 *
 */

public class PhoneImageFolderFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshList;
    private PhoneCtrl phoneCtrl;
    private List<ImageInfo> folderList;
    private MyApplication application;
    private PhoneImageFolderAdapter folderAdapter;
    private TextView tv_select;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View photoPhoneFragment = inflater.inflate(R.layout.fragment_phone_image_folder, container, false);
        initView(photoPhoneFragment);
        initData();
        return photoPhoneFragment;
    }

    private void initView(View view) {
        // The refresh layout and tv_select are looked up in the hosting activity's layout, not in
        // this fragment's view, so the activity must contain both. The select action is hidden
        // while folders are listed.
        refreshList = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_list);
        refreshList.setColorSchemeResources(R.color.main_notselected_green, R.color.refresh_green);
        refreshList.setEnabled(true);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_phone_image_folder);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        tv_select = (TextView) getActivity().findViewById(R.id.tv_select);
        tv_select.setVisibility(View.GONE);
    }

    private void initData() {
        application = MyApplication.getMyApplication();
        phoneCtrl = new PhoneCtrl(getActivity());

        folderList = application.getPhotoList();
        // A null list from the application is replaced by an empty LinkedList, so the adapter
        // always has a list to show.
        if (folderList != null) {
            folderAdapter = new PhoneImageFolderAdapter(getActivity(), folderList);
        } else {
            folderAdapter = new PhoneImageFolderAdapter(getActivity(), new LinkedList<ImageInfo>());
        }
        recyclerView.setAdapter(folderAdapter);
        folderAdapter.setOnItemClickListener(new PhoneImageFolderAdapter.OnItemClickListener() {
            //如果item是可点击状态时的监听
            @Override
            public void onItemClick(View v, int position) {
                // position indexes folderList, which the handler replaces on each reload along
                // with the adapter's data.
                ImageInfo imageInfo = folderList.get(position);
                application.imageInfo = imageInfo;
                Intent intent = new Intent(getActivity(), PhoneImageSelectorActivity.class);
                startActivity(intent);
            }
        });

        //下拉刷新
        refreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                phoneCtrl.getPhoneImage(handler);
            }
        });
    }


    /**
     * Bound to the looper of the thread that created the fragment. MSG_PHONE_IMAGE is the only
     * code handled; any other message is ignored.
     */
    private Handler handler = new Handler() {
        //处理消息队列
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantUtil.MSG_PHONE_IMAGE:
                    folderList = application.getPhotoList();
                    folderAdapter.setData(folderList);
                    refreshList.setRefreshing(false);
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Requests the images again each time the fragment resumes; the reload reaches the list
        // through the handler.
        phoneCtrl.getPhoneImage(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
