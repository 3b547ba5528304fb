/*
 * A full-screen launch screen that checks a fixed list of permissions and requests them if the
 * checker reports any as missing. Once permission is in place, startMainActivity works on a
 * background thread. It stores the storage folder names in the "FileDir" preferences, creates the
 * folder under external storage, runs the SQLUtils database and table setup, and waits 1.5 seconds
 * before opening MainActivity and finishing. If the first permission in the request result is not
 * granted, the activity simply finishes. The static instance field points at the running activity.
 */
package com.drarebex.wifispace.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.permission.PermissionsChecker;
import com.drarebex.wifispace.sqlite.SQLUtils;

import java.io.File;

public class SpActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, so other classes can reach the running launch activity through it.
     */
    public static SpActivity instance = null;
    private Intent intent;
    private PermissionsChecker permissionsChecker; // 权限检测器
    File locat_Dir = Environment.getExternalStorageDirectory();
    /**
     * The same array is given to the checker and to requestPermissions, so its order decides which
     * permission grantResults[0] refers to.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.KILL_BACKGROUND_PROCESSES,
            Manifest.permission.RESTART_PACKAGES,

    };


    private String dirName="MK_file";

    /**
     * The folder name with a leading slash, ready to append to locat_Dir: "/MK_file" becomes the
     * external storage path followed by "/MK_file".
     */
    private String DirName = "/"+dirName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView; once content has been
        // added, Android rejects the call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉android statusBar
        setContentView(R.layout.activity_sp);
        instance = this;
        permissionsChecker = new PermissionsChecker(this);
        if (permissionsChecker.lacksPermissions(permissions)) {
            startPermissionsActivity();
        } else {
            startMainActivity();
        }
    }

    ///权限相关
    private void startPermissionsActivity() {
        // Request code 1 is the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first result is checked. An empty result, which happens when the
                // request is interrupted, falls through to finish.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMainActivity();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查创建文件夹
     *
     * @param dirName
     */
    public void checkAndCreateDirectory(String dirName) {
        // Concatenating a File uses its path string, so the argument must begin with a separator,
        // as DirName does.
        File new_dir = new File(locat_Dir + dirName);
        if (!new_dir.exists()) {
            new_dir.mkdirs();
        }
    }

    public void startMainActivity() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The three keys hold the bare name, the name with a slash, and the full path.
                    // commit writes synchronously, which is acceptable because this runs off the
                    // main thread.
                    SharedPreferences sharedPreferences = getSharedPreferences("FileDir", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("fileName", dirName);
                    editor.putString("filename", DirName);
                    editor.putString("fileDir", locat_Dir + "/" + dirName);
                    editor.commit();
                    checkAndCreateDirectory(DirName);
                    SQLUtils.getDatabase(getApplicationContext());
                    SQLUtils.getTable(getApplicationContext(), 1);
                    // Holds the launch screen for at least 1.5 seconds after setup before moving
                    // on.
                    Thread.sleep(1500);
                    intent = new Intent(SpActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    // If setup throws, or the sleep is interrupted, the error is only printed and
                    // MainActivity is not started.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
