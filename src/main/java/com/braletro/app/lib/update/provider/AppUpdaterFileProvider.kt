package com.braletro.app.lib.update.provider

import androidx.core.content.FileProvider

/**
 * 自定义的FileProvider
 * 使用内容提供者来处理文件IO问题
 */
class AppUpdaterFileProvider : FileProvider()
