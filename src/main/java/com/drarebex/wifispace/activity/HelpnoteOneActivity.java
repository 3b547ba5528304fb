/*
 * Shows the first help note and closes itself when its back row is tapped; initData depends on
 * initView having found the row first.
 */
package com.drarebex.wifispace.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.drarebex.wifispace.R;

public class HelpnoteOneActivity extends Activity implements View.OnClickListener{
    private LinearLayout backLL;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpnote_one);
        initView();
        initData();
    }

    private void initView() {
        backLL = (LinearLayout)findViewById(R.id.helpnote1BackLL);

    }

    private void initData() {
        backLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.helpnote1BackLL://返回
                finish();
                break;
            default:
                break;
        }
    }
}
