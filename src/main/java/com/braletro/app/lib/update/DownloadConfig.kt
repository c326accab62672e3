package com.braletro.app.lib.update

/**
 * What DownloadService fetches: the apk url, its expected MD5 (checked when not empty) and version
 * code, and whether to show a notification and to start the installer when done.
 */
class DownloadConfig {
    var url: String? = null
    var apkMD5: String? = null
    var versionCode: Int = 0
    var showNotification: Boolean = true
    var installApk: Boolean = true
}
