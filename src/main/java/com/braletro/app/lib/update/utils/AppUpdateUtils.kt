package com.braletro.app.lib.update.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/**
 * Installer helpers for a downloaded update apk.
 */
object AppUpdateUtils {

    /**
     * Authority of the lib's AppUpdaterFileProvider as declared in the manifest.
     */
    @JvmStatic
    fun getFileProviderAuthority(context: Context): String = context.packageName + ".appupdater.fileprovider"

    /**
     * Opens the system installer for apk. From Android 7 the file is shared through the
     * FileProvider of authority (the lib's provider when authority is null).
     */
    @JvmStatic
    fun installApk(context: Context, apk: File?, authority: String?) {
        if (apk == null || !apk.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, authority ?: getFileProviderAuthority(context), apk)
        } else {
            Uri.fromFile(apk)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }
}
