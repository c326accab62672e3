package com.braletro.app.lib.update

/**
 * 版本更新的实体数据
 */
data class UpdateVersion(
        val appId : String,
        val appMd5 : String,
        val appName : String,
        val appSize : String,
        val appType : Int,
        val createDateFormat : String,
        val storeUrl : String?,
        val updateContent : String,
        val updateType : Int,
        val url : String?,
        val versionCode : Int,
        val versionName : String
)
