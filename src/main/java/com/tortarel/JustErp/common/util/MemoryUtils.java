/*
 * Measures this process's memory as a percentage of the device's total RAM, returning -1 when it
 * cannot be measured.
 */
package com.tortarel.JustErp.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

/**
 * 使用率0-100
 */
public class MemoryUtils {

  public static float getAppMemoryUsagePercentage(Context mContext) {
    // totalMem is read from ActivityManager.MemoryInfo only from API 16 on; older versions fall
    // through to -1, as does any exception.
    if (Build.VERSION.SDK_INT >= 16) {
      try {
        ActivityManager activityManager =
          (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        int pid = android.os.Process.myPid();
        int[] myMpid = new int[] {pid};
        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(myMpid);
        Debug.MemoryInfo pidMemoryInfo = memoryInfoArray[0];
        // getTotalPss is in kilobytes and totalMem in bytes, hence the times 1024: a PSS of 204800
        // KB on a 4 GiB device gives about 4.88.
        return (float) (pidMemoryInfo.getTotalPss() * 1024) / memoryInfo.totalMem * 100;
      }catch (Throwable e){
        e.printStackTrace();
      }
    }
    return -1f;
  }
}
