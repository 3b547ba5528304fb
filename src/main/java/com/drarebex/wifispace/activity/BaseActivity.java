/*
 * Abstract base that fixes the startup order for subclass activities and offers short and long
 * toast helpers.
 */
package com.drarebex.wifispace.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * 基础Activity，使得加载界面xml，初始化控件，初始化监听、数据的代码结构更加层次化。
 */

public abstract class BaseActivity extends AppCompatActivity {

    //初始化控件的方法
    protected abstract void initView();

    //加载具体的Activity界面xml
    protected abstract void loadXml();

    //有关控件点击事件的监听的方法
    protected abstract void setListener();

    //初始化需要的数据的方法
    protected abstract void initData();

    //获取活动传进来的intent
    protected abstract void getIntentData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is loaded first and intent data is read next, so initView, setListener and
        // initData all run after both; subclasses should keep to this order.
        loadXml();

        // It is passed savedInstanceState, which is null on a fresh start.
        getIntentData(savedInstanceState);

        initView();

        setListener();

        initData();

    }

    /**
     * 简易的短Toast
     *
     * @param msg 提示的内容
     */
    protected void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 简易的长Toast
     *
     * @param msg 提示的内容
     */
    protected void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
