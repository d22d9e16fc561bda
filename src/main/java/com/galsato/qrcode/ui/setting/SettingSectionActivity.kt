/*
 * Runs the static settings screen, whose seven rows are fixed views in the layout. initView
 * registers this activity as each row's click listener, and onClick dispatches on the view id to
 * web pages, the about screen, a store or share intent, or a reset confirmation. The reset dialog
 * routes its two buttons to handlers that each dismiss it. Confirming clears AppPrefs except the
 * ad-free flag and shows a toast.
 */
package com.galsato.qrcode.ui.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.galsato.qrcode.R
import com.galsato.qrcode.ui.ActivityLauncher
import com.galsato.qrcode.ui.BaseActivity
import com.galsato.qrcode.ui.NormalWebActivity
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.prefs.AppSettings as AppPrefs
import com.galsato.qrcode.toast.ToastUtils
import com.kongzue.dialogx.dialogs.MessageDialog as ConfirmDialog

/**
 * Suppresses the lint warning for branching on R.id values, which the when in onClick does.
 */
@SuppressLint("NonConstantResourceId")
class SettingSectionActivity : BaseActivity(), View.OnClickListener {

    /**
     * Both buttons go to handlers below that dismiss the dialog themselves and return true.
     */
    private fun showResetDialog(){
        val dialog = ConfirmDialog(
            getString(R.string.dialog_restore_setting_title),
            getString(R.string.dialog_restore_setting_message),
            getString(R.string.dialog_restore_setting_ok),
            getString(R.string.dialog_restore_setting_cancel))
            .setButtonOrientation(0)
        dialog.setOkButtonClickListener { clickedDialog, view -> onResetConfirmClick(clickedDialog, view) }
        dialog.setCancelButtonClickListener { clickedDialog, view -> onResetCancelClick(clickedDialog, view) }
        dialog.show()
    }

    /**
     * Unlike the restore in SettingActivity, only the ad-free flag is kept; the privacy agreement and
     * the VIP flag are cleared too. There is no relaunch, so this screen is not refreshed.
     */
    private fun onResetConfirmClick(dialog: ConfirmDialog, view: View): Boolean {
        // Read before clear() because clear() wipes it. It is the only preference written back.
        val adFree = AppPrefs.isAdFree
        AppPrefs.clear()
        AppPrefs.setAdFree(adFree)
        ToastUtils.makeText(this, getString(R.string.reset_completed))
            .show()
        dialog.dismiss()
        return true;
    }

    private fun onResetCancelClick(dialog: ConfirmDialog, view: View): Boolean {
        dialog.dismiss()
        return true;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * On a device with no app for the market scheme, startActivity throws. The catch only prints
     * the stack trace, so the tap does nothing visible.
     */
    private fun openMarket(){
        try {
            val marketIntent = Intent(Intent.ACTION_VIEW)
            marketIntent.data = Uri.parse("market://details?id=$packageName")
            startActivity(marketIntent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun shareApp(){
        try {
            // The shared text is AppConfig.ratingUrl as plain text, offered through a chooser
            // titled by intent_title_share.
            val textIntent = Intent(Intent.ACTION_SEND)
            textIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.ratingUrl)
            textIntent.type = "text/plain"
            startActivity(Intent.createChooser(textIntent, getString(R.string.intent_title_share)))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Every row id looked up here must exist in activity_setting_section, or findViewById returns
     * null and the setOnClickListener call throws.
     */
    private fun initView(){
        tv_title.text = getString(R.string.drawer_title_settings)
        findViewById<View>(R.id.sv_share).setOnClickListener(this)
        findViewById<View>(R.id.sv_rating).setOnClickListener(this)
        findViewById<View>(R.id.sv_help).setOnClickListener(this)
        findViewById<View>(R.id.sv_qa).setOnClickListener(this)
        findViewById<View>(R.id.sv_about).setOnClickListener(this)
        findViewById<View>(R.id.sv_restore_initial).setOnClickListener(this)
        findViewById<View>(R.id.sv_private_service).setOnClickListener(this)
    }

    override val layoutResId: Int get() {
        return R.layout.activity_setting_section
    }

    override fun onClick(view: View) {
        // A click from a view whose id matches no branch falls through and does nothing.
        when(view.id){
            R.id.sv_restore_initial -> showResetDialog()
            R.id.sv_qa -> NormalWebActivity.start(this, "https://support.example/products/100001/blog/200001", getString(R.string.contact_us))
            R.id.sv_share -> shareApp()
            R.id.sv_about -> ActivityLauncher.startActivity(this, AboutActivity::class.java)
            R.id.sv_help -> NormalWebActivity.start(this, "https://support.example/product/100001", getString(R.string.setting_feedback))
            R.id.sv_rating -> openMarket()
            R.id.sv_private_service -> NormalWebActivity.start(this, "https://support.example/products/100001/blog/200002", getString(R.string.usage_help))
        }
    }
}
