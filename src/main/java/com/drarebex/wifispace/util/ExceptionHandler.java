/*
 * Installs one process-wide uncaught-exception handler that logs the crash with the thread name
 * and stack trace. It then passes the crash to whichever default handler was installed before
 * initConfig ran. getInstance lazily creates the single instance under the class lock.
 */
package com.drarebex.wifispace.util;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕获：记录崩溃信息，再交给系统原来的处理器
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = ExceptionHandler.class.getSimpleName();

    private static ExceptionHandler instance;

    private Context mContext;
    // 系统默认的异常处理器
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ExceptionHandler() {
    }

    public static synchronized ExceptionHandler getInstance() {
        if (instance == null) {
            instance = new ExceptionHandler();
        }
        return instance;
    }

    /**
     * 初始化，把自己设为默认的异常处理器
     * @param context 上下文，一般是Application
     */
    public void initConfig(Context context) {
        mContext = context.getApplicationContext();
        // Calling this twice must not chain the handler to itself.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is saved only when it is a different object, so a repeated call
        // keeps the first saved handler.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        // Without a previous handler the process is ended directly, with exit status 1.
        if (mDefaultHandler != null) {
            // 交给系统处理（显示崩溃对话框并结束进程）
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
