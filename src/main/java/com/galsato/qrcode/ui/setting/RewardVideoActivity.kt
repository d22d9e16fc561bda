/*
 * Shows the reward-video VIP screen. onCreate calls setupViews once, which titles the page, loads
 * the VIP logo into iv_vip through Glide with rounded corners, and wires the watch-video button to
 * onClick, taking its enabled state from AppPrefs.isRewardNearExpiry. A click only opens a wait
 * dialog.
 */
package com.galsato.qrcode.ui.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.kongzue.dialogx.dialogs.WaitDialog
import com.galsato.qrcode.R
import com.galsato.qrcode.ui.BaseActivity
import com.galsato.qrcode.prefs.AppSettings as AppPrefs

class RewardVideoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Both views are assigned in setupViews, so reading either before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btWatchVideo: Button
    lateinit var imgRewardVip: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViews()
    }

    @SuppressLint("SetTextI18n")
    fun setupViews(){
        tv_title.text = getString(R.string.menu_reward_video_vip)

        imgRewardVip = findViewById(R.id.iv_vip)
        // The rounded-corner transform is applied to the decoded bitmap, so the image is clipped
        // before Glide sets it on imgRewardVip.
        val options = RequestOptions.bitmapTransform(RoundedCorners(10))
        Glide.with(this).load(R.drawable.ic_reward_vip_logo).apply(options)
            .into(imgRewardVip)

        btWatchVideo = findViewById(R.id.bt_watch_video)
        btWatchVideo.setOnClickListener(this)

        btWatchVideo.text = ""
        // A disabled button delivers no clicks, so onClick only runs while
        // AppPrefs.isRewardNearExpiry returns true.
        val watchVideoEnable = AppPrefs.isRewardNearExpiry
        btWatchVideo.isEnabled = watchVideoEnable
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        WaitDialog.show("")
    }

    companion object{

    }

    override val layoutResId: Int get() {
        return R.layout.activity_reward_video
    }
}
