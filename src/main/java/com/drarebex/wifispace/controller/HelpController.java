/*
 * Opens help screens from the help page and closes it, starting activities through the context
 * held by the first instance from getInstance.
 */
package com.drarebex.wifispace.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drarebex.wifispace.application.MyApplication;

/**
 *
 * 帮助界面
 */

public class HelpController {

    private Context mcontext;
    private MyApplication application;

    private static HelpController helpController;

    public HelpController(Context context) {
        mcontext = context;
        application = MyApplication.getMyApplication();

    }


    /**
     * Lazy and unsynchronized; only the first context passed is stored and used to start
     * activities.
     */
    public static HelpController getInstance(Context context) {
        if (helpController == null) {
            helpController = new HelpController(context);
        }
        return helpController;
    }

    //点击返回按钮
    public void clickBack(Activity activity) {
        activity.finish();
    }


    //点击帮助页面的 注意事项 按钮
    public void clickHelpNotes(int position, Class[] help1Activitys) {
        Intent helpNoteIntent = new Intent();
        // position is one-based: position 1 opens help1Activitys[0], and position 0 or one past
        // the end throws ArrayIndexOutOfBoundsException.
        helpNoteIntent.setClass(mcontext, help1Activitys[position-1]);

        mcontext.startActivity(helpNoteIntent);
    }

}
