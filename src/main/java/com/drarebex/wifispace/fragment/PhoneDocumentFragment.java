/*
 * Lists documents from the application's shared edit list inside the BaseFragment swipe list. A
 * tapped item is opened with TypeConverUtil, and selected items are turned into File objects for
 * the base class's file operations.
 */
package com.drarebex.wifispace.fragment;

import android.support.annotation.NonNull;

import com.drarebex.wifispace.adapter.BaseSwipeAdapter;
import com.drarebex.wifispace.adapter.PhoneDocumentAdapter;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.PhoneDocument;
import com.drarebex.wifispace.util.TypeConverUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 手机存储文件列表 Fragment
 *
 */

public class PhoneDocumentFragment extends BaseFragment {
    private List<PhoneDocument> filePhoneList;
    private PhoneDocumentAdapter phoneDocumentAdapter;
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void showFile(int pos) {
        // pos indexes filePhoneList, the same list the adapter was built from.
        PhoneDocument edit = filePhoneList.get(pos);
        TypeConverUtil.openFile(getActivity(),new File(edit.getPath()));
    }

    @Override
    @NonNull
    public List<PhoneDocument> getDataList() {
        // Stored in the field so that setAdapter and showFile use this same instance.
        filePhoneList = application.getEditList();
        return filePhoneList;
    }

    @Override
    public BaseSwipeAdapter setAdapter(List data) {
        // Builds the adapter from the field rather than the data argument, so getDataList must
        // have run first.
        phoneDocumentAdapter = new PhoneDocumentAdapter(getActivity(), filePhoneList);
        return phoneDocumentAdapter;
    }

    @Override
    protected void setFragmentType() {
        fragmentType = PHONE_FRAGMENT;
    }

    @Override
    protected List<File> getPhoneSelectedFiles(HashMap selectedItems) {
        List<File> files = new ArrayList<>();
        // Keys are ignored and each value must be a PhoneDocument. Files come out in HashMap
        // iteration order, not list order.
        Iterator iterator = selectedItems.values().iterator();
        while (iterator.hasNext()) {
            PhoneDocument bean = (PhoneDocument) iterator.next();
            File file = new File(bean.getPath());
            files.add(file);
        }
        return files;
    }

    @Override
    protected int getFileType() {
        return ConstantUtil.DOCUMENT_TYPE;
    }

}
