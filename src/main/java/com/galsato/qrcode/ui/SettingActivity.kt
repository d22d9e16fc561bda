/*
 * Lists the app's settings in a RecyclerView and sends a tap on each item to another screen, an
 * external intent or a reset dialog. onCreate may apply slide transitions, then initRecyclerView
 * sets the title, fills the VIP header and builds the adapter from SettingItem.getSettingItems.
 * Item clicks come back through onItemClick, which picks an action by the item's identifier
 * string. The reset dialog clears AppSettings but keeps a few flags. It then either refreshes the
 * list or, when a language was saved, restarts at HomeActivity with LocaleConfig.isLanguageChanged
 * set.
 */
package com.galsato.qrcode.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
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
import com.galsato.qrcode.decoration.DividerDecoration
import com.galsato.qrcode.model.LocaleConfig
import com.galsato.qrcode.model.SettingItem
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.toast.ToastUtils
import com.galsato.qrcode.ui.adapter.SettingAdapter
import com.galsato.qrcode.ui.barcode.UsageHelpActivity
import com.galsato.qrcode.ui.setting.VIPActivity
import com.galsato.qrcode.util.TimeFormatter
import com.galsato.qrcode.util.TransitionHelper

class SettingActivity : BaseActivity(), SettingAdapter.OnItemClickListener {
    override val layoutResId: Int
        get() = R.layout.activity_setting

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SettingAdapter

    private fun refreshItems() {
        // Rebuilds the items from the current settings so the list matches the values left after a
        // reset.
        adapter.setItems(SettingItem.getSettingItems(this))
    }

    private fun showRestoreDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.restore_settings)
            .setMessage(R.string.restore_confirm_text)
            .setNegativeButton(R.string.cancel) { _, _ ->
            }
            .setPositiveButton(R.string.confirm) { _, _ ->
                // Keep these flags across the reset
                val isAdFree = AppSettings.isAdFree
                val privacyAgreed = AppSettings.isPrivacyAgreed
                val isVipEnabled = AppSettings.isVipEnabled
                val savedLang = AppSettings.getString(LocaleConfig.LANGUAGE)
                // clear wipes the store, so the three kept values must be read before it and
                // written back after it.
                AppSettings.clear()
                AppSettings.setAdFree(isAdFree)
                AppSettings.setPrivacyAgreed(privacyAgreed)
                AppSettings.setVipEnabled(isVipEnabled)
                // Read before clear. A non-empty value restarts from HomeActivity with the task
                // cleared so screens are rebuilt. An empty value only refreshes the list in place.
                if (TextUtils.isEmpty(savedLang)) {
                    refreshItems()
                    ToastUtils.success(this, getString(R.string.settings_restored)).show()
                } else {
                    // Set before restarting; when onCreate here finds it set, it clears it and
                    // skips the transitions.
                    LocaleConfig.isLanguageChanged = true
                    val intent = Intent(this, HomeActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK removes every activity in the current
                    // task, this one included, before HomeActivity starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
            .show()
    }


    private fun initRecyclerView() {
        tv_title.setText(R.string.more_options)
        toolbar.setNavigationIcon(R.mipmap.ic_back)
        // The header is filled before the list is built, from the VIP state in AppSettings at that
        // moment.
        initHeader()

        recyclerView = findViewById(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        // One density-independent pixel converted to whole pixels for the divider; the cast
        // truncates, so a density of 1.5 gives 1 px and 3.0 gives 3 px.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, resources.displayMetrics).toInt()
        val color = ContextCompat.getColor(this, R.color.clr_divider_light)
        recyclerView.addItemDecoration(DividerDecoration(this, LinearLayoutManager.VERTICAL, size, color))
        val items = SettingItem.getSettingItems(this)
        adapter = SettingAdapter(recyclerView, items)
        adapter.setOnItemClickListener(this)

        recyclerView.adapter = adapter
    }

    override fun onItemClick(view: View, position: Int) {
        // The !! throws if the adapter returns no item for the position.
        val itemData = adapter.getItem(position)!!
        // Identifiers not listed here match no branch, and the click does nothing.
        when (itemData.identifier) {
            "privacy_policy" -> NormalWebActivity.startWithDefaultUrl(this)
            "setting_about" -> ActivityLauncher.startActivity(this, AboutActivity::class.java)
            "setting_encourage_us" -> {
                // If no app handles the market URI, startActivity throws and the exception is only
                // printed, so the tap has no visible effect.
                try {
                    val uri = Uri.parse("market://details?id=$packageName")
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = uri
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "recommend_to_friends", "share" -> {
                try {
                    val textIntent = Intent(Intent.ACTION_SEND)
                    // Shares AppConfig.ratingUrl as plain text through the system chooser; a
                    // failure is only printed.
                    textIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.ratingUrl)
                    textIntent.type = "text/plain"
                    startActivity(Intent.createChooser(textIntent, getString(R.string.share)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "language" -> ActivityLauncher.startActivity(this, LocaleActivity::class.java)
            "setting_feedback" -> {
                val title = getString(R.string.setting_feedback)
                NormalWebActivity.start(this, "https://support.qq.com/product/YOUR_PRODUCT_ID", title)
            }
            "usage_help" -> ActivityLauncher.startActivity(this, UsageHelpActivity::class.java)
            "restore_settings" -> showRestoreDialog()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A set flag means this start follows a language change: the flag is consumed and no
        // transitions are applied. Otherwise slide-in and slide-out from the bottom are applied on
        // API 21 and later.
        if(LocaleConfig.isLanguageChanged) {
            LocaleConfig.isLanguageChanged = false
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TransitionHelper.applyEnterTransition(Gravity.BOTTOM, Visibility.MODE_IN, this)
                TransitionHelper.applyReturnTransition(Gravity.BOTTOM, Visibility.MODE_OUT, this)
            }
        }
        initRecyclerView()
    }

    companion object {
        private fun onVipClicked(activity: SettingActivity, view: View) {
            ActivityLauncher.startActivity(activity, VIPActivity::class.java)
        }
    }

    fun initHeader() {
        val llVip = findViewById<View>(R.id.ll_vip)
        // The listener is attached even when the row is hidden just below.
        llVip.setOnClickListener { view -> onVipClicked(this, view) }
        // When AppConfig.isPremium is false, the whole VIP row is hidden.
        if(!AppConfig.isPremium) {
            llVip.visibility = View.GONE
        }


        val vipLastTime = findViewById<TextView>(R.id.vip_last_time)
        val imgVip = findViewById<ImageView>(R.id.iv_vip)

        // Forever status is checked first, so it wins over any remaining time, and in that case
        // the image keeps whatever the layout set.
        if (AppSettings.isVipForever) {
            vipLastTime.setText(R.string.forever_vip)
        }  else if(AppSettings.totalRemainingMillis > 0L) {
            imgVip.setImageResource(R.mipmap.ic_vip)
            // The label shows AppSettings.serverTime formatted by TimeFormatter, not the remaining
            // millis tested above.
            val currentTimeMillis = AppSettings.serverTime
            val format = TimeFormatter.format(currentTimeMillis)
            vipLastTime.text = format
        } else {
            // With no forever status and no remaining time, the row prompts to open VIP and shows
            // the unopened icon.
            vipLastTime.setText(R.string.open_vip)
            imgVip.setImageResource(R.mipmap.ic_vip_unopened)
        }
    }
}
