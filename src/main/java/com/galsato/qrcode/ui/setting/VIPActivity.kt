/*
 * Shows the VIP privilege page and fills its expiry text and icon from AppSettings in one of three
 * states: forever, time remaining, or not opened. setupViews assigns both lateinit views before
 * updateExpireInfo reads them, so calling updateExpireInfo earlier would throw
 * UninitializedPropertyAccessException.
 */
package com.galsato.qrcode.ui.setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.galsato.qrcode.R
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.ui.BaseActivity
import com.galsato.qrcode.util.TimeFormatter

/**
 * VIP特权展示页面
 */
class VIPActivity : BaseActivity() {

    lateinit var tv_expire_datetime: TextView
    lateinit var iv_vip: ImageView

    override val layoutResId: Int get() = R.layout.activity_vip
    override fun isEventBusEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }

    fun setupViews() {
        tv_title.text = getString(R.string.vip_privilege)

        /**
         * VIP过期相应时间
         */
        tv_expire_datetime = findViewById(R.id.tv_expire_datetime)
        iv_vip = findViewById(R.id.iv_vip)

        //更新VIP过期时间
        updateExpireInfo()
    }

    /**
     * 更新VIP过期时间
     */
    fun updateExpireInfo(){
        // The order of checks decides the state. A forever VIP gets only the forever text, even
        // when the remaining millis are positive, and the icon is not changed. Remaining millis of
        // 0 or below count as not opened.
        if(AppSettings.isVipForever){
            //永久有效
            tv_expire_datetime.setText(R.string.vip_forever)
        }else if(AppSettings.totalRemainingMillis > 0){
            iv_vip.setImageResource(R.mipmap.vip_icon)
            //剩余时间
            tv_expire_datetime.text = TimeFormatter.format(AppSettings.serverTime)
        }else{
            //未开通
            tv_expire_datetime.setText(R.string.vip_unopened)
            iv_vip.setImageResource(R.mipmap.vip_transply_icon)
        }
    }
}
