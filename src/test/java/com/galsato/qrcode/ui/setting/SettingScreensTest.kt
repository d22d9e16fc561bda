/*
 * Checks the settings, section, language, about, feedback and reward-video screens by clicking
 * their rows and buttons and reading back what each one starts. target() reduces any started
 * intent to one string, so a single list of expected values can describe a whole screen. The
 * restore and reset flows run through dialogs: an AppCompat AlertDialog on the settings list and a
 * DialogX MessageDialog on the section screen. The main looper is idled so that posted clicks and
 * starts settle. The After hook clears DialogX dialogs and the language-changed flag, both static
 * state that would otherwise leak into later tests.
 */
package com.galsato.qrcode.ui.setting

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.transition.Slide
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.model.LocaleConfig
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.ui.DrawerHomeActivity
import com.galsato.qrcode.ui.adapter.FolderAdapter
import com.galsato.qrcode.util.PrivacyUrls
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun closeDialogs() {
        BaseDialog.cleanAll()
        LocaleConfig.isLanguageChanged = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Always starts the screen with an explicit intent and then idles, so work posted during setup
     * has run before any assertion.
     */
    private fun <T : Activity> launch(clazz: Class<T>): T =
        Robolectric.buildActivity(clazz, Intent(app, clazz)).setup().get().also { idle() }

    /**
     * Consumes the start it returns, so each call sees only what happened since the last one.
     */
    private fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** What the next start aims at: the web page, the shared text, the market link or the screen. */
    private fun target(activity: Activity): String {
        val intent = started(activity)!!
        // Tries four sources in order and the first non-null one wins: a WEB_URL extra for web
        // pages, EXTRA_TEXT inside a chooser's wrapped intent for shares, the data URI for market
        // links, and finally the component class.
        return intent.getStringExtra("WEB_URL") ?: intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            ?.getStringExtra(Intent.EXTRA_TEXT) ?: intent.dataString ?: intent.component!!.className
    }

    private fun rows(activity: Activity, id: Int) =
        activity.findViewById<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1080, 10000) }

    /**
     * The !! fails the test if the row at that position was not bound.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun settingRowsDoTheirJobsAndRestoreKeepsThreeFlags() {
        // These three flags and a language are set before launch, so restore can be shown to keep
        // the flags while clearing the language.
        AppSettings.setAdFree(true)
        AppSettings.setPrivacyAgreed(true)
        AppSettings.setVipEnabled(true)
        AppSettings.putString(LocaleConfig.LANGUAGE, "en")
        val setting = launch(SettingActivity::class.java)
        assertEquals(setting.getString(R.string.drawer_title_settings), setting.tv_title.text)
        assertEquals(setting.getString(R.string.member_non_vip), setting.findViewById<TextView>(R.id.tv_user_info).text)
        assertTrue(setting.window.enterTransition is Slide)
        setting.findViewById<View>(R.id.vip_btn).performClick()
        assertEquals(VIPActivity::class.java.name, target(setting))

        val list = rows(setting, R.id.rv_list)
        fun restore(button: Int) {
            // Checks the confirm text, presses the given button and idles so its posted effects
            // run.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(setting.getString(R.string.restore_confirm_text),
                dialog.findViewById<TextView>(android.R.id.message)!!.text)
            dialog.getButton(button).performClick()
            idle()
        }
        // The restore row (null) asks first; cancelled, it changes nothing.
        val targets = listOf(AppConfig.ratingUrl, "https://support.example/product/100001", AppConfig.ratingUrl, null,
            "market://details?id=${setting.packageName}", FeedbackActivity::class.java.name,
            PrivacyUrls.getPrivacyUrl(app), AboutActivity::class.java.name)
        assertEquals(targets.size, list.adapter!!.itemCount)
        targets.forEachIndexed { i, expected ->
            row(list, i).performClick()
            if (expected == null) restore(DialogInterface.BUTTON_NEGATIVE) else assertEquals(expected, target(setting))
        }
        // Cancelling restore leaves the saved language untouched.
        assertEquals("en", AppSettings.getString(LocaleConfig.LANGUAGE))

        row(list, 3).performClick()
        restore(DialogInterface.BUTTON_POSITIVE)
        // A confirmed restore keeps ad-free, privacy and VIP, and clears the language to an empty
        // string.
        assertTrue(AppSettings.isAdFree && AppSettings.isPrivacyAgreed && AppSettings.isVipEnabled)
        // A language was saved, so the drawer home relaunches with the task cleared.
        assertEquals("", AppSettings.getString(LocaleConfig.LANGUAGE))
        val home = shadowOf(setting).nextStartedActivity
        assertEquals(DrawerHomeActivity::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
        // With none saved the list is refreshed in place.
        row(list, 3).performClick()
        restore(DialogInterface.BUTTON_POSITIVE)
        // With no language saved, a restore only toasts and starts nothing.
        assertEquals(setting.getString(R.string.settings_restored), ShadowToast.getTextOfLatestToast())
        assertNull(started(setting))
    }

    @Test
    fun sectionRowsDoTheirJobs() {
        val section = launch(SettingSectionActivity::class.java)
        val targets = listOf(R.id.sv_share to AppConfig.ratingUrl, R.id.sv_rating to "market://details?id=${section.packageName}",
            R.id.sv_help to "https://support.example/product/100001",
            R.id.sv_qa to "https://support.example/products/100001/blog/200001",
            R.id.sv_about to AboutActivity::class.java.name,
            R.id.sv_private_service to "https://support.example/products/100001/blog/200002")
        // Each section view id is clicked in turn and must start its expected target.
        for ((id, expected) in targets) {
            section.findViewById<View>(id).performClick()
            assertEquals(expected, target(section))
        }
    }

    @Test
    fun sectionResetAsksAndKeepsOnlyAdFree() {
        AppSettings.setAdFree(true)
        AppSettings.setPrivacyAgreed(true)
        val section = launch(SettingSectionActivity::class.java)
        fun reset(positive: Boolean) {
            section.findViewById<View>(R.id.sv_restore_initial).performClick()
            // DialogX shows its dialog after a delay. The looper is therefore run a second of fake
            // time before the dialog is read and again after the click, by which point the dialog
            // must be closed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val dialog = BaseDialog.getRunningDialogList().last() as MessageDialog
            assertEquals(section.getString(R.string.restore_confirm_text), dialog.dialogImpl.txtDialogTip.text.toString())
            (if (positive) dialog.dialogImpl.btnSelectPositive else dialog.dialogImpl.btnSelectNegative).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertFalse(dialog.isShow)
        }
        reset(false)
        // Declining leaves privacy agreed. Confirming clears it, keeps ad-free and shows the
        // completed toast.
        assertTrue(AppSettings.isPrivacyAgreed)
        reset(true)
        assertTrue(AppSettings.isAdFree)
        assertFalse(AppSettings.isPrivacyAgreed)
        assertEquals(section.getString(R.string.reset_completed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun localeSavesChosenLanguageAndRelaunchesDrawerHome() {
        // No row for the saved language: nothing selected, confirm does nothing.
        AppSettings.putString(LocaleConfig.LANGUAGE, "pt")
        var locale = launch(LocaleActivity::class.java)
        // "pt" matches no row, so nothing is selected. Confirm is still handled but saves nothing
        // and starts nothing.
        assertNull((rows(locale, R.id.recycler_view).adapter as FolderAdapter).selectedItem)
        assertTrue(locale.toolbar.menu.performIdentifierAction(R.id.menu_confirm, 0))
        assertEquals("pt", AppSettings.getString(LocaleConfig.LANGUAGE))
        assertNull(started(locale))

        AppSettings.putString(LocaleConfig.LANGUAGE, "zh_CN")
        locale = launch(LocaleActivity::class.java)
        assertEquals(locale.getString(R.string.label_language), locale.tv_title.text)
        val list = rows(locale, R.id.recycler_view)
        // The saved "zh_CN" preselects its row. Picking row 1 and confirming saves "en" and
        // relaunches the drawer home with the task cleared.
        assertEquals("zh_CN", (list.adapter as FolderAdapter).selectedItem!!.locale)
        row(list, 1).performClick()
        assertTrue(locale.toolbar.menu.performIdentifierAction(R.id.menu_confirm, 0))
        assertEquals("en", AppSettings.getString(LocaleConfig.LANGUAGE))
        val home = started(locale)!!
        assertEquals(DrawerHomeActivity::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)

        // The first settings screen after the change opens without its transitions, once.
        assertFalse(launch(SettingActivity::class.java).window.enterTransition is Slide)
        // The next settings screen consumes the flag, so only one launch skips its transition.
        assertFalse(LocaleConfig.isLanguageChanged)
    }

    @Test
    fun aboutShowsNameAndVersionAndOpensItsPages() {
        val about = launch(AboutActivity::class.java)
        assertEquals(about.getString(R.string.title_about), about.tv_title.text)
        assertEquals("QR Code v1.0", about.findViewById<TextView>(R.id.version_view).text)
        // The privacy and agreement views both open the same privacy URL.
        for (id in listOf(R.id.privacy_view, R.id.agreement_view)) {
            about.findViewById<View>(id).performClick()
            assertEquals(PrivacyUrls.getPrivacyUrl(app), target(about))
        }
    }

    @Test
    fun feedbackOpensItsPage() {
        val feedback = launch(FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.feedback_view).performClick()
        assertEquals("https://support.qq.com/product/PRODUCT_ID", target(feedback))
    }

    @Test
    fun rewardVideoButtonWorksOnlyNearExpiry() {
        val reward = launch(RewardVideoActivity::class.java)
        val button = reward.findViewById<Button>(R.id.bt_watch_video)
        // With no reward time set the button is enabled, and a click shows the wait dialog.
        assertTrue(button.isEnabled)
        button.performClick()
        idle()
        assertTrue(WaitDialog.getInstance().isShow)

        // 23 hours of reward time left: not near expiry
        AppSettings.setRewardDatetime(System.currentTimeMillis() + Duration.ofHours(23).toMillis())
        // With 23 hours of reward time left, a fresh screen starts with the button disabled.
        assertFalse(launch(RewardVideoActivity::class.java).findViewById<Button>(R.id.bt_watch_video).isEnabled)
    }
}
