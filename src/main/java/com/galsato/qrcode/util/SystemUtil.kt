/*
 * Static helpers that read facts about the running app from Android system services: the current
 * process name and whether it is the main process, the channel value from manifest meta-data, the
 * version name, and the first install time. Each lookup catches the package-not-found case and
 * falls back to an empty string or zero instead of throwing.
 */
package com.galsato.qrcode.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import com.galsato.qrcode.app.AppContext

class SystemUtil {

    companion object {

        private val TAG = "SystemUtil"

        val tag:String get() = TAG

        /**
         * 判断程序是否在主进程中运行
         *
         * @param context 上下文
         */
        fun isMainProcess(context: Context):Boolean {
            // The main process's name equals the package name, so any other process, or an empty
            // lookup result, yields false.
            return context.applicationContext.packageName == getProcessName(context)
        }

        /**
         * 获取当前进程名
         *
         * @param context 上下文
         * @return The name of the current process, or an empty string if it is not found.
         */
        fun getProcessName(context: Context): String {
            // The current pid is matched against the running processes. A null list from the
            // activity manager is treated as empty, so the loop ends and the empty string is
            // returned.
            val pid = Process.myPid()
            val mActivityManager = context.applicationContext.getSystemService(
                Context.ACTIVITY_SERVICE) as ActivityManager
            for (appProcess in mActivityManager.runningAppProcesses ?: emptyList()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
            return ""
        }

        fun getChannel(context: Context):String{
            try {
                val applicationInfo =  context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA)
                // Reads the UMENG_CHANNEL entry from the application's manifest meta-data, which
                // is loaded only because GET_META_DATA is passed.
                return applicationInfo.metaData.getString("UMENG_CHANNEL")
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return ""
        }

        fun getVersionName():String {
            var versionName = ""
            // Uses AppContext.instance rather than a context passed in by the caller.
            val context = AppContext.instance
            try {
                versionName = context.applicationContext.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionName
        }

        /**
         * When this app was first installed, in milliseconds; 0 if the package is not found.
         */
        fun getInstallTime(context: Context): Long {
            try {
                return context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return 0L
        }
    }
}
