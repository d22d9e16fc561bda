/*
 * Sets up the libraries used across the whole process at startup and sends the user back through
 * the splash screen after a long enough absence. Lifecycle callbacks drive this: onActivityStopped
 * marks the app as backgrounded and stamps the time, then the next onActivityStarted compares
 * elapsed time against the interval. The analytics and crash-reporting setup only runs once
 * privacy consent is recorded, either at startup or when loadForPrivacy is called later.
 */
package com.galsato.qrcode.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.facebook.stetho.Stetho
import com.github.anzewei.parallaxbacklayout.ParallaxHelper
import com.kongzue.dialogx.DialogX
import com.galsato.qrcode.ad.AdConfigHelper
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.ui.HomeActivity
import com.galsato.qrcode.ui.SplashActivityV2
import com.galsato.qrcode.util.SystemUtil
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import org.litepal.LitePal

class AppContext : Application() {

    /**
     * The interval is in milliseconds: 1000 * 20 = 20,000 ms, so 20 seconds.
     */
    val SPLASH_INTERVAL_TIME = 1000 * 20L
    var isRunningBackground = false
    /**
     * Holds the moment the app last went to the background, or the time of the last check.
     */
    var last_splash_time = 0L
    var isPrivacyAgree = false

    private fun checkNeedOpenSplashActivity(activity: Activity){
        val current = System.currentTimeMillis()
        // For example, if the app is stopped at t=0 and an activity starts at t=25,000, then
        // 25,000 > 20,000. A splash is launched unless that activity is itself the splash or home
        // screen.
        if((current - last_splash_time) > SPLASH_INTERVAL_TIME && activity !is SplashActivityV2 && activity !is HomeActivity){
            Intent(activity, SplashActivityV2::class.java).let {
                it.putExtra(SplashActivityV2.EXTRA_COOL_START, false)
                activity.startActivity(it)
            }
        }
        // The timestamp is refreshed even when no splash was started, so each absence is measured
        // on its own.
        last_splash_time = current
    }

    private fun registerActivityLifecycle(){
        registerActivityLifecycleCallbacks(object: Application.ActivityLifecycleCallbacks{
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
                // The flag is set in onActivityStopped, so the check runs only for the first start
                // after a stop that left the app in the background; it is cleared here.
                if(isRunningBackground){
                    checkNeedOpenSplashActivity(activity)
                    isRunningBackground = false
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
                // This is recomputed on every stop, so moving between activities inside the app
                // leaves it false while the process is still foreground.
                isRunningBackground = isWorkBackground(activity)
                // Stamps when the background period began, which is the reference for the next
                // interval check.
                if(isRunningBackground) last_splash_time = System.currentTimeMillis()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

        })
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    /**
     * Looks up this package's own process among the running processes and reports whether its
     * importance is anything other than foreground.
     */
    fun isWorkBackground(context: Context): Boolean{
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses: List<ActivityManager.RunningAppProcessInfo> = activityManager.runningAppProcesses
        for(appProcess in appProcesses){
            if(appProcess.processName == context.packageName){
                if(appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    return true
                }
                else{
                    return false
                }
            }
        }
        // If no process matches the package name, the app is treated as foreground.
        return false
    }

    fun loadForPrivacy(){
        isPrivacyAgree = true
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        // These setup calls run only in the main process. Crash reporting above and the analytics
        // init below run in every process.
        if(SystemUtil.isMainProcess(this)){
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL)
            Stetho.initializeWithDefaults(this)
            AdConfigHelper.init(this)
        }
        // The analytics init runs on a separate thread, so it does not block the caller.
        Thread{
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", SystemUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "")
        }.start()
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that instance can be read by anything set up later in onCreate.
        mApplication = this

        //注册事件监听
        registerActivityLifecycleCallbacks(ParallaxHelper.getInstance())
        DialogX.init(this)

        //初始化数据库
        if (SystemUtil.isMainProcess(this)) {
            LitePal.initialize(this)
        }

        //隐私授权后才加载
        UMConfigure.setLogEnabled(false)
        // preInit runs on every launch, whether or not consent was given, and always before the
        // full init in loadForPrivacy.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", SystemUtil.getChannel(this))
        isPrivacyAgree = AppSettings.isPrivacyAgreed
        if(isPrivacyAgree){
            loadForPrivacy()
        }

        // Registered last, after the consent-dependent setup above.
        registerActivityLifecycle()
    }

    companion object {
        lateinit var mApplication: AppContext
        private val TAG = "AppContext"

        /**
         * Reading this before onCreate has assigned mApplication throws, because the backing
         * property is lateinit.
         */
        val instance: AppContext
            get() = mApplication
    }
}
