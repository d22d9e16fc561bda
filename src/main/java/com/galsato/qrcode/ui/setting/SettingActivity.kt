/*
 * Runs the list-based settings screen and a restore-defaults flow. onCreate plays bottom slide
 * transitions unless LocaleConfig.isLanguageChanged is set, then initView shows membership status
 * through updateUserInfo and fills a RecyclerView from SettingItem.getSettingItems. onItemClick
 * maps each row's identifier to a web page, another activity, a store or share intent, or the
 * restore dialog. Confirming the restore clears AppPrefs but keeps three flags. It then either
 * reloads the list, or sets isLanguageChanged and relaunches DrawerHomeActivity in a fresh task,
 * and the next onCreate reads and clears that flag.
 */
package com.galsato.qrcode.ui.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.transition.Visibility
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.decoration.DividerDecoration as RecyclerDivider
import com.galsato.qrcode.model.LocaleConfig
import com.galsato.qrcode.model.SettingItem
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.prefs.AppSettings as AppPrefs
import com.galsato.qrcode.ui.ActivityLauncher
import com.galsato.qrcode.ui.BaseActivity
import com.galsato.qrcode.ui.DrawerHomeActivity
import com.galsato.qrcode.ui.NormalWebActivity
import com.galsato.qrcode.toast.ToastUtils
import com.galsato.qrcode.ui.adapter.SettingAdapter
import com.galsato.qrcode.util.TimeFormatter
import com.galsato.qrcode.util.TransitionHelper

/**
 * 设置主页
 */
class SettingActivity : BaseActivity(), SettingAdapter.OnItemClickListener{

    /**
     * Both are set in initView and read with !!, so any method that touches them, such as
     * loadSettingItems, must run after initView.
     */
    private var recyclerView: RecyclerView? = null
    private var adapter: SettingAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The restarting flag is one-shot: it is set just before the relaunch after a restore. It
        // is cleared here so the enter and return transitions are skipped only on that one launch.
        if(LocaleConfig.isLanguageChanged){
            LocaleConfig.isLanguageChanged = false
        }else{
            TransitionHelper.applyEnterTransition(Gravity.BOTTOM, Visibility.MODE_IN,this)
            TransitionHelper.applyReturnTransition(Gravity.BOTTOM, Visibility.MODE_OUT,this)
        }
        initView()
    }

    override val layoutResId: Int get() {
        return R.layout.activity_setting_main
    }

    /**
     * Click handler for vip_btn, wired in updateUserInfo.
     */
    private fun openVip(view: View){
        ActivityLauncher.startActivity(this, VIPActivity::class.java)
    }

    /**
     * Replaces the adapter's items with a freshly built list, so the rows reflect the cleared
     * preferences without recreating the activity.
     */
    private fun loadSettingItems(){
        adapter!!.setItems(SettingItem.getSettingItems(this))
    }

    private fun showRestoreDialog(){
        AlertDialog.Builder(this)
                .setTitle(R.string.dialog_restore_setting_title)
                .setMessage(R.string.dialog_restore_setting_message)
                .setNegativeButton(R.string.dialog_restore_setting_cancel){ _, _ -> onRestoreCancelClick() }
                .setPositiveButton(R.string.dialog_restore_setting_ok) { _, _ -> onRestoreConfirmClick() }
                .show()
    }

    private fun onRestoreCancelClick() {

    }

    /**
     * All four values are read before clear() wipes them. The VIP, ad-free and privacy flags are
     * written back, while the language only picks the branch below and is not stored again.
     */
    private fun onRestoreConfirmClick() {
        val adFree = AppPrefs.isAdFree
        val privacyAgreed = AppPrefs.isPrivacyAgreed
        val vipEnabled = AppPrefs.isVipEnabled
        val language = AppPrefs.getString(LocaleConfig.LANGUAGE)
        AppPrefs.clear()
        AppPrefs.setVipEnabled(vipEnabled)
        AppPrefs.setAdFree(adFree)
        AppPrefs.setPrivacyAgreed(privacyAgreed)
        // If no language was stored before the reset, the list is refreshed in place. Otherwise
        // the app relaunches the home screen with the task cleared.
        if(TextUtils.isEmpty(language)){
            loadSettingItems()
            ToastUtils.makeText(this, getString(R.string.settings_restored))
                    .show()
        }else{
            // Set before startActivity so the next SettingActivity.onCreate skips the enter and
            // return transitions.
            LocaleConfig.isLanguageChanged = true
            val intent = Intent(this, DrawerHomeActivity::class.java)
            // CLEAR_TASK together with NEW_TASK finishes every activity in the current task, this
            // one included, so DrawerHomeActivity starts as the only activity of the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * 初始化视图
     */
    private fun initView(){
        tv_title.setText(R.string.drawer_title_settings)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { onBackClick(it) }

        updateUserInfo()

        recyclerView = findViewById(R.id.rv_list)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView!!.layoutManager = layoutManager
        // The divider thickness is 1dp converted to pixels and truncated by toInt(). At a density
        // of 2.75 that gives 2.75, drawn as 2 px.
        recyclerView!!.addItemDecoration(RecyclerDivider(this,
                LinearLayoutManager.VERTICAL,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, resources.displayMetrics).toInt(),
                    ContextCompat.getColor(this, R.color.colorDivide)
                ))

        // The click listener is set before the adapter is attached, so no row is ever shown
        // without onItemClick wired.
        adapter = SettingAdapter(recyclerView!!, SettingItem.getSettingItems(this))
        adapter!!.setOnItemClickListener(this)

        recyclerView!!.adapter = adapter
    }

    private fun onBackClick(view: View) {
        ActivityLauncher.finishActivity(this)
    }

    @SuppressLint("SetTextI18n")
    fun updateUserInfo(){
        val vip_btn: View = findViewById(R.id.vip_btn)
        vip_btn.setOnClickListener { openVip(it) }
        val vipEnabled = AppConfig.isPremium
        // The button is only hidden here and never made visible, so when isPremium is true it
        // keeps the visibility set in the layout.
        if(!vipEnabled){
            vip_btn.visibility = View.GONE
        }
        val tvUserInfo = findViewById<TextView>(R.id.tv_user_info)
        val imgUserAvatar = findViewById<ImageView>(R.id.iv_vip)
        // The branches are checked in order, so a forever membership wins over any remaining time,
        // and that branch leaves the avatar image unchanged. With time left, the text shows
        // AppPrefs.serverTime formatted by TimeFormatter, not the remaining milliseconds.
        if (AppPrefs.isVipForever){
            tvUserInfo.setText(R.string.member_forever)
        }else if (AppPrefs.totalRemainingMillis > 0L){
            imgUserAvatar.setImageResource(R.drawable.ic_vip)
            val millis = AppPrefs.serverTime
            tvUserInfo.text = TimeFormatter.format(millis)
        } else {
            tvUserInfo.setText(R.string.member_non_vip)
            imgUserAvatar.setImageResource(R.drawable.ic_avatar)
        }
    }


    /**
     * 列表项点击事件反馈
     * */
    override fun onItemClick(view: View, position: Int) {
        // The item is asserted non-null, so a position the adapter has no item for throws.
        // Identifiers that match no branch below are ignored.
        val model = adapter!!.getItem(position)!!
        when(model.identifier){
            "privacy_policy" -> NormalWebActivity.startWithDefaultUrl(this)
            "setting_about" -> ActivityLauncher.startActivity(this, AboutActivity::class.java)
            "setting_encourage_us" -> {
                try {
                    val marketIntent = Intent(Intent.ACTION_VIEW)
                    // If no installed app handles the market scheme, startActivity throws
                    // ActivityNotFoundException, which the catch logs and otherwise ignores.
                    marketIntent.data = Uri.parse("market://details?id=$packageName")
                    startActivity(marketIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            "setting_feedback" -> ActivityLauncher.startActivity(this, FeedbackActivity::class.java)
            "restore_settings" -> showRestoreDialog()
            "language" -> ActivityLauncher.startActivity(this, LocaleActivity::class.java)
            "share" -> {
                try {
                    val textIntent = Intent(Intent.ACTION_SEND)
                    textIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.ratingUrl)
                    textIntent.type = "text/plain"
                    // The chooser is built on every tap, so the user picks a target each time,
                    // even if a default app exists for plain text.
                    startActivity(Intent.createChooser(textIntent, getString(R.string.intent_title_share)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            "usage_help" -> NormalWebActivity.start(this, "https://support.example/product/100001", getString(
                R.string.setting_feedback))
            "recommend_to_friends" -> {
                try {
                    val textIntent = Intent(Intent.ACTION_SEND)
                    textIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.ratingUrl)
                    textIntent.type = "text/plain"
                    startActivity(Intent.createChooser(textIntent, getString(R.string.intent_title_share)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    companion object{
        private const val TAG = "SettingActivity"
    }
}
