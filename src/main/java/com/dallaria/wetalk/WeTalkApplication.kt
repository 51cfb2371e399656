/*
 * Runs process-wide setup at startup: it installs a logging crash handler ahead of any existing
 * one, then initializes WechatHelper with the application.
 */
package com.dallaria.wetalk

import android.app.Application
import android.util.Log
import com.dallaria.wetalk.wechat.WechatHelper
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class WeTalkApplication : Hilt_WeTalkApplication() {
    override fun onCreate() {
        super.onCreate()
        // 全局崩溃兜底：打日志后交给原有的默认 handler
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Crashes are logged first, then passed to the earlier handler if there was one; with
        // none, they are only logged.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("WeTalk", "Uncaught exception on ${thread.name}", throwable)
            previousHandler?.uncaughtException(thread, throwable)
        }
        WechatHelper.init(this)
    }
}
