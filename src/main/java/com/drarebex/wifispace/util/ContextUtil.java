/*
 * Static UI helpers that act only on the Context or Activity passed in, keeping no state between
 * calls. They cover media-scan broadcasts, tip dialogs, toasts, full-screen toggling and a grid
 * cell width derived from screen metrics. There are two independent full-screen mechanisms:
 * goFullScreen and existFullScreen set system UI visibility flags on the decor view, while
 * fullScreen toggles the window flags FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and can recolor
 * the status bar.
 */
package com.drarebex.wifispace.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.wifispace.R;

import java.io.File;
import java.util.List;

public class ContextUtil {

    /**
     * 通知扫描媒体文件
     * @param file  文件路径
     */
    public static void updateGallery(Context context, String file) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            File f = new File(file);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 通知扫描多个媒体文件，例如删除后让图库移除它们
     * @param files  文件路径
     */
    public static void updateGallery(Context context, List<String> files) {
        // Sends one broadcast per path. A null list throws.
        for (String file : files) {
            updateGallery(context, file);
        }
    }

    /**
     * 提示对话框
     * @param msgId 消息id
     * @param operate 是否进行操作
     * @param listener 监听器
     */
    public static void showTipDialog(Context context, @StringRes int msgId, boolean
            operate, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msgId);
        // With operate true, OK runs listener and Cancel only dismisses. With operate false, there
        // is a single neutral OK button and listener is never attached.
        if (operate) {
            builder.setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, null);
        } else {
            builder.setNeutralButton(R.string.ok, null);
        }
        builder.create().show();
    }

    /**
     * 提示对话框
     * @param msg 消息字符串
     * @param operate 是否进行操作
     * @param listener 监听器
     */
    public static void showTipDialog(Context context, String msg, boolean
            operate, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        if (operate) {
            builder.setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, null);
        } else {
            builder.setNeutralButton(R.string.ok, null);
        }
        builder.create().show();
    }

    /**
     * 提示对话框
     * @param titleId 标题id
     * @param msgId 消息id
     */
    public static void showTipDialog(Context context, @StringRes int titleId, @StringRes int msgId) {
        // Only this overload checks for a null context. The other two showTipDialog overloads
        // would fail on null.
        if(context != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(titleId)
                    .setMessage(msgId)
                    .setNeutralButton(R.string.confirm,null)
                    .create()
                    .show();
        }
    }

    /**
     * 短显示toast
     * @param text 文本
     */
    public static void shortToast(Context context, String text) {
        // A null context shows nothing instead of throwing.
        if(context != null){
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 短显示toast
     * @param stringId 字符串id
     */
    public static void shortToast(Context context, @StringRes int stringId) {
        if(context != null){
            Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 长显示toast
     * @param text 文本
     */
    public static void longToast(Context context, String text) {
        if(context != null){
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 全屏显示
     * @param context
     */
    public static void goFullScreen(Activity context){
        setUiFlags(context,true);
    }

    /**
     * 恢复正常显示
     * @param context
     */
    public static void existFullScreen(Activity context){
        setUiFlags(context,false);
    }

    /**
     * setSystemUiVisibility replaces all visibility flags at once. SYSTEM_UI_FLAG_VISIBLE is 0, so
     * leaving full screen also clears any other visibility flags set elsewhere.
     */
    private static void setUiFlags(Activity context,boolean set){
        View v = context.getWindow().getDecorView();
        if(v!=null){
            v.setSystemUiVisibility(set?getFullScreenFlags():View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private static int getFullScreenFlags(){
        // LAYOUT_STABLE keeps the content layout from shifting when the bars hide. There is no
        // immersive flag, so a user touch brings the navigation bar back.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    /**
     * 进入或退出沉浸
     * @param context 窗口
     * @param enter  进入或退出
     * @param barColor 状态栏颜色id
     */
    public static void fullScreen(Activity context, boolean enter, @ColorRes int barColor) {
        if (enter) {
            enterFullScreen(context);
        } else {
            exitFullScreen(context, barColor);
        }
    }

    //隐藏状态栏
    private static void enterFullScreen(Activity context) {
        WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
        // The attributes are read, changed and written back, because editing the flags field alone
        // does not update the window. FLAG_LAYOUT_NO_LIMITS lets content extend under the system
        // bars.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        context.getWindow().setAttributes(attrs);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    //显示状态栏
    private static void exitFullScreen(Activity context, int barColor) {
        WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to have any effect.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A barColor of -1 leaves the status bar color unchanged. setStatusBarColor exists only
        // from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && barColor != -1) {
            context.getWindow().setStatusBarColor(context.getResources().getColor(barColor));
        }
        // This clears only the full-screen bit and keeps every other window flag as it was.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        context.getWindow().setAttributes(attrs);
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 显示自定义Toast
     * @param size 已经成功了的数量
     * @param count 总数量
     * @param file 对应的位置
     */
    public static void customToast(Context context, int size, int count, String file){
        // The message is assembled as operation_done1, count, operation_done2, the file text,
        // size, then operation_done3, with no separators added between them.
        Toast toast = Toast.makeText(context,context.getString(R.string.operation_done1)
                +count+context.getString(R.string.operation_done2)
                        +file+size+context.getString(R.string.operation_done3),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        View v = toast.getView();
        // getView can return null, in which case the toast is shown without the extra padding.
        if(v!=null){
            TextView message = v.findViewById(android.R.id.message);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Adds 10 px of padding on every side of the toast's message text.
                message.setPaddingRelative(10, 10, 10, 10);
            }

        }
        toast.show();
    }

    /**
     * 显示自定义Toast
     * @param id 正常信息id
     */
    public static void customToast(Context context, @StringRes int id){
        Toast toast = Toast.makeText(context,context.getString(id), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        View v = toast.getView();
        if(v!=null){
            TextView message = v.findViewById(android.R.id.message);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                message.setPaddingRelative(10, 10, 10, 10);
            }

        }
        toast.show();
    }

    public static int getScreenWidth(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * The width is split into four columns after subtracting 16dp, using integer division. For
     * example, at 1080 px wide and density 3, 16dp is 48 px, so (1080 - 48) / 4 = 258.
     */
    public static int getGridWidth(Context context) {
        return (getScreenWidth(context)-dp2px(context,16))/4;
    }

    private static int dp2px(Context context, int dpVal) {
        // applyDimension returns a float and the cast truncates it. At density 2.625, 16dp gives
        // 42.0, which becomes 42.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }
}
