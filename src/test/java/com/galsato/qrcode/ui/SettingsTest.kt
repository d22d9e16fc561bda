/*
 * Drives the settings, help, web, about, VIP, locale and reward screens under Robolectric and
 * checks what they show, store and start. launch sets an activity up and idles the main looper,
 * and rows lays the recycler out tall enough that every row has a holder to read or click. State
 * lives in AppSettings and in statics such as the reward click count, AdFill.fill and
 * LocaleConfig.isLanguageChanged. The statics outlast a test, so they are reset before and after
 * each one. AdFill.fill decides in these tests whether a reward ad loads.
 */
package com.galsato.qrcode.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.msdk.AdFill
import com.galsato.qrcode.R
import com.galsato.qrcode.model.HelpItem
import com.galsato.qrcode.model.LocaleConfig
import com.galsato.qrcode.model.SettingItem
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.ui.barcode.UsageHelpActivity
import com.galsato.qrcode.ui.setting.VIPActivity
import com.galsato.qrcode.util.PrivacyUrls
import org.json.JSONArray
import org.junit.After
import org.junit.Before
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds, 86,400,000, which is how far three rewards push the VIP deadline.
     */
    private val day = 24 * 60 * 60 * 1000L

    /** The reward count lives in RewardVideoActivity's companion as long as the process does. */
    @Before
    fun zeroRewardCount() {
        // The field is static, so it is set with a null receiver; without this a count left by the
        // reward test would change the next test's label.
        RewardVideoActivity::class.java.getDeclaredField("rewardClickCount").apply { isAccessible = true }.setInt(null, 0)
    }

    @After
    fun reset() {
        // Both are statics that would otherwise carry into the next test, since Robolectric reuses
        // the process between tests.
        AdFill.fill = false
        LocaleConfig.isLanguageChanged = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Activity> launch(clazz: Class<T>, intent: Intent = Intent(app, clazz)): T {
        val activity = Robolectric.buildActivity(clazz, intent).setup().get()
        // Idling after setup lets work posted during creation, such as list loading, finish before
        // the test reads views.
        idle()
        return activity
    }

    /** Checks that [started] names [clazz] and opens it as the system would. */
    private fun <T : Activity> open(started: Intent, clazz: Class<T>): T {
        // Checking the class before launching keeps the test from quietly opening the wrong
        // screen.
        assertEquals(clazz.name, started.component!!.className)
        return launch(clazz, started)
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0)
        // A height of 10,000 lays out every row, so findViewHolderForAdapterPosition returns a
        // holder for each position; `!!` fails if a row was not laid out.
        list.layout(0, 0, 1080, 10000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * The shadow remembers which resource id a drawable was loaded from, so icons are compared by
     * id.
     */
    private fun iconRes(activity: Activity, id: Int) =
        shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun settingRowsDoTheirJobs() {
        val settings = launch(SettingActivity::class.java)
        val rows = rows(settings)
        // The expected rows are in display order, and each key also names the string resource
        // shown on its row.
        val keys = listOf("share", "usage_help", "recommend_to_friends", "restore_settings",
            "setting_encourage_us", "setting_feedback", "privacy_policy", "setting_about")
        assertEquals(keys, SettingItem.getSettingItems(settings).map { it.identifier })
        fun click(key: String): Intent {
            val row = rows[keys.indexOf(key)]
            // The label is looked up by name from the key, which ties every row's text to its
            // identifier.
            assertEquals(settings.getString(settings.resources.getIdentifier(key, "string", app.packageName)),
                text(row, R.id.tv_desc))
            row.performClick()
            // The row's click result is the intent it started; a row that started nothing yields
            // null and fails at the first assertion that reads it.
            return shadowOf(settings).nextStartedActivity
        }
        // Both rows share the same chooser wrapping a plain-text send of the rating URL.
        for (key in listOf("share", "recommend_to_friends")) {
            val chooser = click(key)
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("text/plain", send.type)
            assertEquals(AppConfig.ratingUrl, send.getStringExtra(Intent.EXTRA_TEXT))
        }
        val help = open(click("usage_help"), UsageHelpActivity::class.java)
        // Help rows must show every HelpItem question and answer in order.
        assertEquals(HelpItem.getItems().map { it.question to it.answer },
            rows(help).map { text(it, R.id.item_title) to text(it, R.id.item_desc) })

        val market = click("setting_encourage_us")
        assertEquals(Intent.ACTION_VIEW, market.action)
        // The market URI is built from the app's own package name.
        assertEquals("market://details?id=${app.packageName}", market.dataString)

        for ((key, page) in mapOf(
            "setting_feedback" to ("https://support.qq.com/product/YOUR_PRODUCT_ID" to R.string.setting_feedback),
            "privacy_policy" to (PrivacyUrls.getPrivacyUrl(app) to R.string.title_privacy))) {
            // Both rows open the same web screen; what tells them apart is the URL loaded into its
            // WebView and the title it shows.
            val web = open(click(key), NormalWebActivity::class.java)
            assertEquals(page.first, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            assertEquals(app.getString(page.second), web.tv_title.text)
        }
        open(click("setting_about"), AboutActivity::class.java)
    }

    @Test
    fun restoreAsksThenKeepsAdFreePrivacyAndVipFlagsOnly() {
        // Every stored flag and value is set first, so the test can tell which ones a restore
        // keeps and which it clears.
        AppSettings.setAdFree(true)
        AppSettings.setPrivacyAgreed(true)
        AppSettings.setVipEnabled(true)
        AppSettings.setRewardDatetime(System.currentTimeMillis() + 2 * 3600_000L)
        AppSettings.putString(LocaleConfig.LANGUAGE, "en")
        val settings = launch(SettingActivity::class.java)
        fun answer(button: Int) {
            // The row is found by identifier, so the test keeps working if the row order changes.
            rows(settings)[SettingItem.getSettingItems(settings).indexOfFirst { it.identifier == "restore_settings" }].performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(app.getString(R.string.restore_confirm_text),
                dialog.findViewById<TextView>(android.R.id.message)!!.text)
            dialog.getButton(button).performClick()
            idle()
        }
        // Cancelling changes nothing: the language and the reward-based VIP access both stay.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("en", AppSettings.getString(LocaleConfig.LANGUAGE))
        assertTrue(AppSettings.hasVipAccess())

        answer(DialogInterface.BUTTON_POSITIVE)
        // A confirmed restore keeps the ad-free, privacy and VIP-enabled flags while clearing the
        // language to "" and the reward deadline to 0, which ends VIP access.
        assertTrue(AppSettings.isAdFree && AppSettings.isPrivacyAgreed && AppSettings.isVipEnabled)
        assertEquals("", AppSettings.getString(LocaleConfig.LANGUAGE))
        assertEquals(0L, AppSettings.rewardDatetime)
        assertFalse(AppSettings.hasVipAccess())
        // A language was saved, so Home restarts with the task cleared.
        val home = shadowOf(settings).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Together these flags start Home in a new task and remove the old screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
        assertTrue(LocaleConfig.isLanguageChanged)
        // With no language saved the list refreshes in place.
        answer(DialogInterface.BUTTON_POSITIVE)
        // The toast and the empty queue show this path refreshes in place with no restart.
        assertEquals(app.getString(R.string.settings_restored), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(settings).nextStartedActivity)
    }

    /** A deadline in the middle of a second, so the shown time is that second however long the launch takes. */
    private fun rewardDeadline(): Long {
        // The time is cut to whole seconds and then 500 ms are added. For example, 1,000,000,123
        // ms becomes 1,000,000 s, plus 36,000 s gives 1,036,000 s, and the deadline is
        // 1,036,000,500 ms.
        val deadline = (System.currentTimeMillis() / 1000 + 10 * 3600) * 1000 + 500
        AppSettings.setRewardDatetime(deadline)
        return deadline
    }

    /**
     * The same pattern and default locale as the screens use, so the expected text matches what
     * they show to the second.
     */
    private fun formatted(millis: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))

    @Test
    fun vipHeaderShowsOpenVipExpiryOrForeverAndOpensVip() {
        // A fresh launch for each state means every header is built from the prefs as they are at
        // creation.
        var settings = launch(SettingActivity::class.java)
        assertEquals(app.getString(R.string.open_vip), text(settings.window.decorView, R.id.vip_last_time))
        assertEquals(R.mipmap.ic_vip_unopened, iconRes(settings, R.id.iv_vip))

        val deadline = rewardDeadline()
        settings = launch(SettingActivity::class.java)
        assertEquals(formatted(deadline), text(settings.window.decorView, R.id.vip_last_time))
        assertEquals(R.mipmap.ic_vip, iconRes(settings, R.id.iv_vip))

        // The forever flag is a stored string "true" and wins over the still-set reward deadline.
        AppSettings.putString("vip_forever", "true")
        settings = launch(SettingActivity::class.java)
        assertEquals(app.getString(R.string.forever_vip), text(settings.window.decorView, R.id.vip_last_time))
        // Clicking the VIP header opens the VIP page.
        settings.findViewById<View>(R.id.ll_vip).performClick()
        open(shadowOf(settings).nextStartedActivity, VIPActivity::class.java)
    }

    @Test
    fun vipPageShowsNotOpenedExpiryOrForever() {
        var vip = launch(VIPActivity::class.java)
        // The VIP page shows the same three states as the settings header, with its own strings
        // and icons.
        assertEquals(app.getString(R.string.vip_privilege), vip.tv_title.text)
        assertEquals(app.getString(R.string.vip_unopened), vip.tv_expire_datetime.text)
        assertEquals(R.mipmap.vip_transply_icon, iconRes(vip, R.id.iv_vip))

        val deadline = rewardDeadline()
        vip = launch(VIPActivity::class.java)
        assertEquals(formatted(deadline), vip.tv_expire_datetime.text)
        assertEquals(R.mipmap.vip_icon, iconRes(vip, R.id.iv_vip))

        // As in the header, the forever text takes over even though a deadline is still set.
        AppSettings.putString("vip_forever", "true")
        vip = launch(VIPActivity::class.java)
        assertEquals(app.getString(R.string.vip_forever), vip.tv_expire_datetime.text)
    }

    @Test
    fun aboutShowsNameAndVersionAndHiddenSequenceSetsAdFreeOnce() {
        val about = launch(AboutActivity::class.java)
        val root = about.window.decorView
        // The shown text is the app name followed by the version " 1.0".
        assertEquals(app.getString(R.string.app_name) + " 1.0", text(root, R.id.aboutAppFullVersionTv))
        val logo = about.findViewById<View>(R.id.aboutAppIcon)
        val version = about.findViewById<View>(R.id.aboutAppFullVersionTv)
        // The screen shows its own required press count, which is between 3 and 5.
        val target = text(root, R.id.aboutClickCountTv).toInt()
        assertTrue(target in 3..5)
        // Version presses count only once the logo has been pressed target times.
        version.performLongClick()
        repeat(target) { logo.performLongClick() }
        // For example, with a target of 4: 4 logo presses, then 2 version presses, and the final
        // logo press below grants ad-free.
        repeat(target / 2) { version.performLongClick() }
        // No ad-free yet: the sequence only completes with one more logo press.
        assertFalse(AppSettings.isAdFree)
        logo.performLongClick()
        assertTrue(AppSettings.isAdFree)
        assertEquals(View.INVISIBLE, about.findViewById<View>(R.id.aboutClickCountTv).visibility)
        // Once granted, the logo no longer handles long presses, so performLongClick returns
        // false.
        assertFalse(logo.performLongClick())

        val again = launch(AboutActivity::class.java)
        // The unlocked state is stored, so a new About screen starts with the count hidden and the
        // logo inert.
        assertEquals(View.INVISIBLE, again.findViewById<View>(R.id.aboutClickCountTv).visibility)
        assertFalse(again.findViewById<View>(R.id.aboutAppIcon).performLongClick())
    }

    @Test
    fun localeListsFilePreselectsSavedAndApplyRestartsHomeInIt() {
        AppSettings.putString(LocaleConfig.LANGUAGE, "en")
        val screen = launch(LocaleActivity::class.java)
        // The list comes from the locale.txt asset, a JSON array of objects that each have a
        // title.
        val json = JSONArray(app.assets.open("locale.txt").reader().readText())
        val titles = (0 until json.length()).map { json.getJSONObject(it).getString("title") }
            .map { if (it == "system language") app.getString(R.string.system_language) else it }
        fun selected() = rows(screen).map { it.findViewById<View>(R.id.iv_icon).visibility == View.VISIBLE }
        assertEquals(titles, rows(screen).map { text(it, R.id.tv_title) })
        // The saved code "en" preselects English only.
        assertEquals(titles.map { it == "English" }, selected())

        rows(screen)[titles.indexOf("简体中文")].performClick()
        assertEquals(titles.map { it == "简体中文" }, selected())
        // Tapping a row only moves the selection; nothing is saved until Apply.
        assertEquals("en", AppSettings.getString(LocaleConfig.LANGUAGE))

        assertTrue(screen.toolbar.menu.performIdentifierAction(R.id.action_apply, 0))
        // Apply saves the chosen row's code and restarts Home in a cleared task.
        assertEquals("zh_CN", AppSettings.getString(LocaleConfig.LANGUAGE))
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        val home = open(intent, HomeActivity::class.java)
        // The new Home is configured for Simplified Chinese, and its title comes from that
        // locale's strings.
        assertEquals(Locale.SIMPLIFIED_CHINESE, home.resources.configuration.locales[0])
        assertEquals("二维码", home.tv_title.text)
    }

    @Test
    fun unknownSavedLanguageSelectsNothingAndApplyDoesNothing() {
        AppSettings.putString(LocaleConfig.LANGUAGE, "xx")
        val screen = launch(LocaleActivity::class.java)
        // A saved code that matches no row leaves every row unselected.
        assertTrue(rows(screen).none { it.findViewById<View>(R.id.iv_icon).visibility == View.VISIBLE })
        screen.toolbar.menu.performIdentifierAction(R.id.action_apply, 0)
        // With no selection, Apply starts nothing and keeps the saved value.
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals("xx", AppSettings.getString(LocaleConfig.LANGUAGE))
    }

    private fun watchButton(screen: RewardVideoActivity) = screen.findViewById<Button>(R.id.bt_watch_video)

    @Test
    fun threeVerifiedRewardsExtendVipByADay() {
        // Turning fill on makes reward ads load and report success in this test.
        AdFill.fill = true
        val extend = app.getString(R.string.extend_vip)
        var screen = Robolectric.buildActivity(RewardVideoActivity::class.java).setup()
        assertTrue(watchButton(screen.get()).isEnabled)
        // The label shows progress as "(watched/3)".
        assertEquals("$extend(0/3)", watchButton(screen.get()).text)
        repeat(2) { watchButton(screen.get()).performClick(); idle() }
        assertEquals("$extend(2/3)", watchButton(screen.get()).text)
        // The count survives leaving and reopening the screen.
        screen.pause().stop().destroy()
        screen = Robolectric.buildActivity(RewardVideoActivity::class.java).setup()
        assertEquals("$extend(2/3)", watchButton(screen.get()).text)
        assertFalse(AppSettings.hasVipAccess())

        val before = System.currentTimeMillis()
        watchButton(screen.get()).performClick()
        idle()
        // The deadline must be one day after some moment during the click, between the times read
        // before and after it.
        assertTrue(AppSettings.rewardDatetime in before + day..System.currentTimeMillis() + day)
        assertTrue(AppSettings.hasVipAccess())
        assertEquals(app.getString(R.string.extend_success), ShadowToast.getTextOfLatestToast())
        // After the third reward the button is disabled and tells the user to come back another
        // time.
        assertFalse(watchButton(screen.get()).isEnabled)
        assertEquals(app.getString(R.string.get_next_time), watchButton(screen.get()).text)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // The used-up state is stored, so a new reward screen also starts disabled.
        val later = launch(RewardVideoActivity::class.java)
        assertFalse(watchButton(later).isEnabled)
    }

    @Test
    fun noFillGrantsNothingAndClosesWaitDialog() {
        // AdFill.fill stays false here because reset puts it back after every test.
        val screen = launch(RewardVideoActivity::class.java)
        val label = watchButton(screen).text
        watchButton(screen).performClick()
        val wait = ShadowDialog.getLatestDialog()
        // The wait dialog is showing right after the click, before the ad load has answered.
        assertTrue(wait.isShowing)
        idle()
        // A failed load must still close the wait dialog.
        assertFalse(wait.isShowing)
        assertEquals(0L, AppSettings.rewardDatetime)
        assertFalse(AppSettings.hasVipAccess())
        assertEquals(label, watchButton(screen).text)
        // Only the prefix of the error toast is fixed; the rest of the text is the load error
        // itself.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("load RewardVideo ad error : "))
    }
}
