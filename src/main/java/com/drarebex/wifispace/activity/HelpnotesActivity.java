/*
 * Lists the help notes and forwards each tap to HelpController. onCreate gets the controller
 * first, then looks up the back row and five note rows, then makes this activity their click
 * listener. A tap on a note row passes its number, 1 to 5, together with the array of note screens
 * to the controller. A tap on the back row asks the controller to handle leaving with this
 * activity.
 */
package com.drarebex.wifispace.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.controller.HelpController;

public class HelpnotesActivity extends Activity implements View.OnClickListener {
    private LinearLayout backLL,helpnote1LL,helpnote2LL,helpnote3LL,helpnote4LL,helpnote5LL;

    private HelpController helpController;

    /**
     * The five note screens are listed One to Five, in the same order as the numbers 1 to 5 that
     * onClick sends with this array, so reordering it would pair the numbers with different
     * screens.
     */
    private Class[] helpNote1Activitys = {HelpnoteOneActivity.class,HelpnoteTwoActivity.class,
                                                HelpnoteThreeActivity.class,HelpnoteFourActivity.class,
                                                    HelpnoteFiveActivity.class};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpnotes);
        // Fetched before the listeners are attached, so every tap already has a controller to
        // call.
        helpController = HelpController.getInstance(this);
        initView();
        initData();
    }

    public void initView(){
        backLL = (LinearLayout)findViewById(R.id.helpnotesBackLL);
        helpnote1LL = (LinearLayout)findViewById(R.id.helpnote1LL);
        helpnote2LL = (LinearLayout)findViewById(R.id.helpnote2LL);
        helpnote3LL = (LinearLayout)findViewById(R.id.helpnote3LL);
        helpnote4LL = (LinearLayout)findViewById(R.id.helpnote4LL);
        helpnote5LL = (LinearLayout)findViewById(R.id.helpnote5LL);

    }

    /**
     * Must run after initView; before that the row fields are still null.
     */
    public void initData(){
        backLL.setOnClickListener(this);
        helpnote1LL.setOnClickListener(this);
        helpnote2LL.setOnClickListener(this);
        helpnote3LL.setOnClickListener(this);
        helpnote4LL.setOnClickListener(this);
        helpnote5LL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.helpnote1LL://1
                helpController.clickHelpNotes(1,helpNote1Activitys);
                break;
            case R.id.helpnote2LL://2
                helpController.clickHelpNotes(2,helpNote1Activitys);
                break;
            case R.id.helpnote3LL://3
                helpController.clickHelpNotes(3,helpNote1Activitys);
                break;
            case R.id.helpnote4LL://4
                helpController.clickHelpNotes(4,helpNote1Activitys);
                break;
            case R.id.helpnote5LL://5
                helpController.clickHelpNotes(5,helpNote1Activitys);
                break;
            // Leaving goes through the controller, which receives this activity, instead of
            // calling finish() here directly.
            case R.id.helpnotesBackLL://返回
                helpController.clickBack(this);
                break;
            default:
                break;
        }
    }
}
