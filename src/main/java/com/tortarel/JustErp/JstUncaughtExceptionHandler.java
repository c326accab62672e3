/*
 * Handles an uncaught throwable by saving it to shared preferences, passing it to the handler
 * installed before this one, then starting LaunchActivity and killing the process. The five keys
 * written here are the ones JstApp.reportCrash reads, sends and deletes on the next launch. The
 * current-activity value comes from JstApp.getCurrentActivity when Small's context is the JstApp
 * instance, otherwise it is empty.
 */
package com.tortarel.JustErp;

import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import net.jaltador.small.Small;

/**
 * {@link Thread.UncaughtExceptionHandler} 实现类<br/>
 * 当应用程序出现异常时, 保存崩溃信息, 交给系统默认处理类后重启应用<br/>
 */

public class JstUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = JstUncaughtExceptionHandler.class.getSimpleName();

    /**
     * 系统默认的 UncaughtException 处理类
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    public JstUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultUEH) {
        this.defaultUEH = defaultUEH;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saved before delegating, so the record exists whatever the chained handler does.
        saveCrashInfo2File(ex);
        // 如果 defaultUEH 不为空则把异常交给它处理
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(thread, ex);
        }
        // 重启应用的入口activity
        restartApp(Small.getContext());
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context passed in is not an activity; the
     * current process is killed right after the launch is requested.
     */
    public void restartApp(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 把系统抛出的异常存起来，下次启动时上报
     * @param ex
     */
    private void saveCrashInfo2File(Throwable ex) {
        JustSP.get().putString("app_crash_current_class", (Small.getContext() instanceof JstApp)? ((JstApp)Small.getContext()).getCurrentActivity() :"");
        JustSP.get().putString("app_crash_time", DateUtil.getNowTimeStr());
        // getMessage may be null, and it is stored as given.
        JustSP.get().putString("app_crash_msg", ex.getMessage());
        JustSP.get().putString("app_crash_type", ex.getClass().getSimpleName());

        String crashData = crashDetail(ex);
        JustSP.get().putString("app_crash_detail", crashData);
    }

    /**
     * Prints the throwable's stack trace, then each cause's trace in turn, into one string.
     * Returns "" if writing fails.
     */
    public String crashDetail(Throwable ex) {
        StringWriter mStringWriter = null;
        PrintWriter mPrintWriter = null;
        try {
            mStringWriter = new StringWriter();
            mPrintWriter = new PrintWriter(mStringWriter);
            ex.printStackTrace(mPrintWriter);
            Throwable cause = ex.getCause();
            // 循环着把所有的异常信息写入writer中
            while (cause != null) {
                cause.printStackTrace(mPrintWriter);
                cause = cause.getCause();
            }
            return mStringWriter.toString();
        } catch (Exception e) {
            DebugLog.e(TAG, "crash: ", e);
        } finally {  // 关闭writer
            if (null != mStringWriter) {
                try {
                    mStringWriter.close();
                } catch (IOException e) {
                    DebugLog.e(TAG, "crash: ", e);
                }
            }
            if (null != mPrintWriter) {
                try {
                    mPrintWriter.close();
                } catch (Exception e) {
                    DebugLog.e(TAG, "crash: ", e);
                }
            }
        }
        return "";
    }
}
