/*
 * Sums the sizes of one or more files or directories on a background thread and writes the
 * formatted total into a TextView. doInBackground adds up calculateSize for each argument, and
 * calculateSize walks directories recursively. onPostExecute formats the total with getFormatSize,
 * which other screens also call directly.
 */
package com.tortarel.JustErp.app.about.utils;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 在后台计算缓存目录的大小，完成后显示在 TextView 上（如 "0.00B"、"12.35MB"）
 */
public class GetDiskCacheSizeTask extends AsyncTask<File, Long, Long> {

    /**
     * Held weakly so a pending task does not keep a closed screen's view alive; if the view is
     * gone, the result is dropped.
     */
    private final WeakReference<TextView> resultView;

    public GetDiskCacheSizeTask(TextView resultView) {
        this.resultView = new WeakReference<>(resultView);
    }

    @Override
    protected Long doInBackground(File... dirs) {
        long totalSize = 0;
        try {
            for (File dir : dirs) {
                totalSize += calculateSize(dir);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    @Override
    protected void onPostExecute(Long size) {
        TextView view = resultView.get();
        if (view != null) {
            view.setText(getFormatSize(size == null ? 0 : size));
        }
    }

    /**
     * A missing path counts as 0, a plain file as its length, and a directory as the sum of its
     * children.
     */
    private static long calculateSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long result = 0;
        // listFiles returns null when a directory cannot be listed, and that directory then counts
        // as empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                result += calculateSize(child);
            }
        }
        return result;
    }

    /**
     * 字节数格式化为 B / KB / MB / GB，保留两位小数
     */
    public static String getFormatSize(long size) {
        // Each step divides by 1024 and stops at the first unit below 1024; for example, 1,572,864
        // bytes become 1536 KB and then 1.50MB. Values of 1024 GB or more stay in GB, and the
        // default locale sets the decimal separator.
        double value = size;
        if (value < 1024) {
            return String.format(Locale.getDefault(), "%.2fB", value);
        }
        value /= 1024;
        if (value < 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", value);
        }
        value /= 1024;
        if (value < 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", value);
        }
        value /= 1024;
        return String.format(Locale.getDefault(), "%.2fGB", value);
    }
}
