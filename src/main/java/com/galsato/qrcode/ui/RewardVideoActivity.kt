/*
 * Lets the user watch rewarded video ads to push back the reward deadline stored in AppSettings. A
 * button click shows a wait dialog and starts a load through RewardAdManager. The load callback
 * dismisses the dialog and, on success, shows the ad at once with two listeners attached. The
 * reward-verified event of either listener feeds onRewardEarned, which counts views in a
 * companion-object counter and acts on the third. onCreate must build the views, then the
 * listeners, then the manager, because later steps use fields the earlier ones set.
 */
package com.galsato.qrcode.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback
import com.galsato.qrcode.R
import com.galsato.qrcode.ad.AdConfig
import com.galsato.qrcode.ad.RewardAdManager
import com.galsato.qrcode.event.ParamsHolder
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.toast.ToastUtils
import org.greenrobot.eventbus.EventBus

class RewardVideoActivity : BaseActivity(), View.OnClickListener {
    /**
     * True between a successful load or cache callback and the next show or new load; showRewardAd
     * does nothing while it is false.
     */
    private var adReady: Boolean = false
    lateinit var imgRewardVip: ImageView
    lateinit var btWatchVideo: Button

    override val layoutResId: Int
        get() = R.layout.activity_reward_video

    private lateinit var mAdRewardManager: RewardAdManager
    private lateinit var rewardAdListener: GMRewardedAdListener
    private lateinit var rewardPlayAgainListener: GMRewardedAdListener

    private fun loadRewardAd() {
        // Cleared before loading so nothing is shown until a callback for this load sets it again.
        adReady = false
        mAdRewardManager.loadAd(AdConfig.instance.rewardAdUnitId(), 1)
    }

    private fun onRewardEarned() {
        // After three rewarded views the VIP time is extended and watching is disabled for a day
        rewardClickCount++
        if (rewardClickCount >= 3) {
            // The count restarts from zero, and with the button disabled no further view can be
            // started here until setupViews enables it again.
            rewardClickCount = 0
            btWatchVideo.isEnabled = false
            // 24*60*60*1000 = 86,400,000 ms, so the stored deadline is exactly one day after now.
            val newDeadline = System.currentTimeMillis() + 24*60*60*1000L
            AppSettings.setRewardDatetime(newDeadline)
            ToastUtils.makeText(this, R.string.extend_success).show()
            // Notifies any subscribers on the default EventBus, passing AppConfig.requestCode in a
            // ParamsHolder.
            EventBus.getDefault().post(ParamsHolder(AppConfig.requestCode))
        }
        // After the third reward the count is 0 again, so the label reads (0/3) or the next-time
        // text depending on isRewardNearExpiry.
        btWatchVideo.text = getButtonText()
    }

    private fun showRewardAd() {
        if (!adReady) {
            return
        }

        // The ad object can be missing or not ready even after adReady is set; either case skips
        // showing without any message.
        if (mAdRewardManager.getRewardAd() == null || !mAdRewardManager.getRewardAd()!!.isReady) {
            return
        }
        // Both listeners are attached before showing, so a reward from the first play and one from
        // a replay each reach onRewardEarned.
        mAdRewardManager.getRewardAd()?.setRewardAdListener(rewardAdListener)
        mAdRewardManager.getRewardAd()?.setRewardPlayAgainListener(rewardPlayAgainListener)
        mAdRewardManager.getRewardAd()?.showRewardAd(this)
        mAdRewardManager.printShowInfo()
        // Consumed: another show needs a fresh load or cache callback first.
        adReady = false
    }

    private fun getButtonText(): String {
        val nearExpiry = AppSettings.isRewardNearExpiry
        // Example: a count of 2 with the reward near expiry gives the extend text followed by
        // (2/3); when it is not near expiry the count is ignored.
        return if (rewardClickCount <3 && nearExpiry) {
            getString(R.string.extend_vip) + "(${rewardClickCount}/3)"
        } else getString(R.string.get_next_time)
    }

    private fun initRewardAdManager() {
        mAdRewardManager = RewardAdManager(this, object : GMRewardedAdLoadCallback {
            override fun onRewardVideoLoadFail(adError: AdError) {
                adReady = false
                val msg = "load RewardVideo ad error : ${adError.code}, ${adError.message}"
                mAdRewardManager.printAdnInfo()
                // Closes the wait dialog opened in onClick; the success path closes it too.
                com.kongzue.dialog.v2.WaitDialog.dismiss()
                ToastUtils.error(this@RewardVideoActivity, msg).show()
            }

            override fun onRewardVideoAdLoad() {
                adReady = true
                mAdRewardManager.printLoadInfo()
                mAdRewardManager.printAdnInfo()
                com.kongzue.dialog.v2.WaitDialog.dismiss()
                // A successful load shows the ad at once, while the cached callback only marks it
                // ready.
                showRewardAd()
            }

            override fun onRewardVideoCached() {
                adReady = true
            }
        })
    }

    private fun initRewardListeners() {
        rewardAdListener = object : GMRewardedAdListener {
            override fun onRewardClick() {
            }

            // Only the reward-verified event has an effect; every other callback in both listeners
            // is empty.
            override fun onRewardVerify(rewardItem: RewardItem) {
                onRewardEarned()
            }

            override fun onRewardedAdShow() {
            }

            override fun onRewardedAdShowFail(adError: AdError) {
            }

            override fun onRewardedAdClosed() {
            }

            override fun onVideoError() {
            }

            override fun onVideoComplete() {
            }

            override fun onSkippedVideo() {}
        }
        rewardPlayAgainListener = object : GMRewardedAdListener {
            override fun onRewardClick() {
            }

            // A reward from a replay counts toward the three just like one from a first play.
            override fun onRewardVerify(rewardItem: RewardItem) {
                onRewardEarned()
            }

            override fun onRewardedAdShow() {
            }

            override fun onRewardedAdShowFail(adError: AdError) {
            }

            override fun onRewardedAdClosed() {
            }

            override fun onVideoError() {
            }

            override fun onVideoComplete() {
            }

            override fun onSkippedVideo() {}
        }
    }

    private fun setupViews() {
        tv_title.text = getString(R.string.reward_ad)
        imgRewardVip = findViewById(R.id.iv_vip)
        val options = RequestOptions.bitmapTransform(RoundedCorners(10))
        Glide.with(this).load(R.mipmap.img_reward_vip).apply(options).into(imgRewardVip)
        btWatchVideo = findViewById(R.id.bt_watch_video)
        btWatchVideo.setOnClickListener(this)
        btWatchVideo.text = getButtonText()
        // The button can be used only while AppSettings reports the reward as near expiry.
        btWatchVideo.isEnabled = AppSettings.isRewardNearExpiry
    }

    override fun onClick(v: View?) {
        // The wait dialog stays up until a load callback dismisses it.
        com.kongzue.dialog.v2.WaitDialog.show(this)
        loadRewardAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        initRewardListeners()
        // Created last because its load callback calls showRewardAd, which attaches the listeners
        // set up just before.
        initRewardAdManager()
    }

    override fun onDestroy() {
        // Depends on onCreate having created the manager; otherwise the lateinit access throws.
        mAdRewardManager.destroy()
        super.onDestroy()
    }

    companion object {
        /**
         * Kept in the companion object, so the count outlives this screen within the process and
         * is shared by all its instances.
         */
        private var rewardClickCount = 0
    }
}
