/*
 * Runs a splash screen that first gets privacy consent, then, when ads are enabled, loads and
 * shows a splash ad before moving on to the home screen. onCreate builds the ad listener and the
 * AdSplashManager, then checkPrivacyThenAd either opens the consent dialog or goes straight to
 * checkAdAndShow. Every exit path (ads disabled, load failure, timeout, skip or dismiss) ends in
 * goHome, which finishes this activity.
 */
package com.galsato.qrcode.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.galsato.qrcode.R
import com.galsato.qrcode.ad.AdConfig
import com.galsato.qrcode.ad.AdSplashManager
import com.galsato.qrcode.ad.BannerAdManager
import com.galsato.qrcode.app.AppContext
import com.galsato.qrcode.dialog.PrivacyPolicyDialog
import com.galsato.qrcode.prefs.AppSettings

class SplashActivityV2 : BaseActivity() {

	private var splashAdUnitId = ""
	/**
	 * Read from the "extra_force_load_bottom" intent extra and handed to the AdSplashManager
	 * constructor.
	 */
	private var forceLoadBottom = false

	private var adContainer: FrameLayout? = null
	private var adListener: GMSplashAdListener? = null
	private lateinit var mAdSplashManager: AdSplashManager

	private fun checkPrivacyThenAd() {
		if (AppSettings.isPrivacyAgreed) {
			checkAdAndShow()
		}else{
			showPrivacyDialog()
		}
	}

	/**
	 * With EXTRA_COOL_START absent or true the home screen is opened; when a caller passes false
	 * the splash only closes, uncovering whatever activity sits beneath it.
	 */
	private fun goHome() {
		if (intent.getBooleanExtra(EXTRA_COOL_START, true)) {
			startActivity(Intent(this@SplashActivityV2, HomeActivity::class.java))
		}
		finish()
		overridePendingTransition(0, R.anim.zoom_dismiss)
	}

	private fun checkAdAndShow() {
		if (BannerAdManager.isAdEnabled()){
			mAdSplashManager.loadSplashAd(splashAdUnitId)
		}else{
			goHome()
		}
	}

	/**
	 * The dialog can't be dismissed by back or an outside touch, so the user must press agree or
	 * cancel; cancel moves the task to the background and leaves this activity and its dialog in
	 * place.
	 */
	private fun showPrivacyDialog() {
		val dialog = PrivacyPolicyDialog(this)
		dialog.setCallback(object : PrivacyPolicyDialog.Callback {
			override fun onAgree() {
				AppSettings.setPrivacyAgreed(true)
				AppContext.instance.loadForPrivacy()
				checkAdAndShow()
			}

			override fun onCancel() {
				moveTaskToBack(true)
			}
		})
		dialog.setCancelable(false)
		dialog.setCanceledOnTouchOutside(false)
		dialog.show()
	}

	fun setFullScreenCutout() {
		// Short-edge cutout mode on API 28 and up lets the window draw into the display notch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			val lp = window.attributes
			lp.layoutInDisplayCutoutMode =
				WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
			window.attributes = lp
		}
	}

	fun loadSplashAd() {
		// A load success shows the ad in adContainer. A load failure or timeout goes home.
		mAdSplashManager = AdSplashManager(this, forceLoadBottom, object : GMSplashAdLoadCallback {
			override fun onSplashAdLoadSuccess() {
				mAdSplashManager.onLoadSuccess()
				if (mAdSplashManager.getSplashAd() != null) {
					val ad = mAdSplashManager.getSplashAd()
					ad!!.showAd(adContainer)
				}
			}

			override fun onSplashAdLoadFail(adError: AdError) {
				if(mAdSplashManager.getSplashAd() != null){
					val ad = mAdSplashManager.getSplashAd()
					ad!!.adLoadInfoList
				}
				goHome()
			}

			override fun onAdLoadTimeout() {
				goHome()
			}
		}, adListener)
	}

	/**
	 * Must run before loadSplashAd, because that passes the current adListener into the
	 * AdSplashManager constructor; a later call would hand it null.
	 */
	fun initAdListener() {
		adListener = object : GMSplashAdListener {
			override fun onAdShow() {
			}

			override fun onAdShowFail(adError: AdError) {
				// A failed show starts another load with the same unit id instead of leaving the
				// splash.
				mAdSplashManager.loadSplashAd(splashAdUnitId)
			}

			override fun onAdSkip() {
				goHome()
			}

			override fun onAdDismiss() {
				goHome()
			}

			override fun onAdClicked() {
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setFullScreenCutout()
		setContentView(R.layout.content_splash)
		adContainer = findViewById(R.id.splash_container)

		splashAdUnitId = AdConfig.getSplashAdId()
		forceLoadBottom = intent.getBooleanExtra("extra_force_load_bottom", false)

		initAdListener()
		// Creates mAdSplashManager; it must come before checkPrivacyThenAd, whose checkAdAndShow
		// uses the lateinit field, and onDestroy also relies on it being set.
		loadSplashAd()

		//做一个广告相关的判断。
		checkPrivacyThenAd()
	}

	override fun onDestroy() {
		mAdSplashManager.destroy()
		super.onDestroy()
	}

	companion object {
		private val TAG = "SplashActivityV2"
		val EXTRA_COOL_START = "cool_start"
	}
}
