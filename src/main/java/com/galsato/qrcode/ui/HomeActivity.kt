/*
 * Runs the home screen: a toolbar, a three-column grid of feature tiles with a scan banner as its
 * header, and routing from each tile, banner tap or scan result to the activity that builds or
 * shows that kind of barcode. onCreate calls setupViews, which wires the toolbar and grid,
 * inflates the header through createHeaderView (which sets headerBanner) and only then fills the
 * banner in loadBanner. Scanning goes through startScan, which asks for camera permission first
 * and is re-entered from onRequestPermissionsResult once it is granted. A finished scan returns in
 * onActivityResult, where BarcodeParser turns it into a typed barcode that is opened in the
 * matching screen. A back press either shows a rating dialog or needs a second press within two
 * seconds to leave.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.bgabanner.BGABanner

import com.galsato.qrcode.R
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.model.FeatureItem
import com.galsato.qrcode.model.ImageTextItem as PagerViewModel
import com.galsato.qrcode.model.barcode.BarcodeParser
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.toast.ToastUtils
import com.galsato.qrcode.ui.barcode.BaseBarcodeActivity
import com.galsato.qrcode.ui.barcode.BatchBarcodeActivity
import com.galsato.qrcode.ui.barcode.CalendarBarcodeActivity
import com.galsato.qrcode.ui.barcode.CardBarcodeActivity
import com.galsato.qrcode.ui.barcode.EmailBarcodeActivity
import com.galsato.qrcode.ui.barcode.FaceTimeBarcodeActivity
import com.galsato.qrcode.ui.barcode.MarketBarcodeActivity
import com.galsato.qrcode.ui.barcode.MessageBarcodeActivity
import com.galsato.qrcode.ui.barcode.TelephoneBarcodeActivity
import com.galsato.qrcode.ui.barcode.TextBarcodeActivity
import com.galsato.qrcode.ui.barcode.WIFIBarcodeActivity
import com.galsato.qrcode.ui.setting.VIPActivity
import com.galsato.qrcode.util.PermissionHelper

/**
 * Also acts as a one-shot global layout listener on the content view; see registerLayoutListener
 * and onGlobalLayout.
 */
class HomeActivity : BaseActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    lateinit var recyclerView: RecyclerView
    lateinit var recyclerContentAdapter: BGARecyclerViewAdapter<FeatureItem>
    /**
     * The grid's data; the item click listener indexes into this same list by position, so it must
     * stay the list handed to setData.
     */
    val items = FeatureItem.getAll()
    private val handler = Handler()
    /**
     * True from the first back press until the handler clears it 2000 ms later; while true, the
     * next back press leaves the activity.
     */
    private var exitPending = false
    /**
     * Assigned in createHeaderView; loadBanner needs it set before it runs.
     */
    lateinit var headerBanner: BGABanner
    lateinit var bannerData: MutableList<PagerViewModel>
    private var resumeCount = 0

    /**
     * The neutral button leaves at once through super.onBackPressed, skipping the double-press
     * check. The negative button opens the feedback page in NormalWebActivity. The positive button
     * stops future rating prompts and opens the store listing for this package.
     */
    private fun showExitDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.rating_title)
                .setMessage(R.string.rating_message)
                .setNeutralButton(R.string.rating_label_okay) { _, _ -> super.onBackPressed() }
                .setNegativeButton(R.string.feedback) {_, _ ->
                    val title = getString(R.string.setting_feedback)
                    NormalWebActivity.start(this, "https://support.qq.com/product/YOUR_PRODUCT_ID", title)
                }
                .setPositiveButton(R.string.rating_label_okay_tab) { _, _ ->
                    AppSettings.setRatingSuppressed(true)
                    // ACTION_VIEW on a market: URI throws when no installed app handles it; the
                    // catch only logs, so the dialog closes with nothing opened.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("market://details?id=$packageName")
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .show()
    }

    override val layoutResId get() = R.layout.activity_home

    override fun isEventBusEnabled() = true

    companion object {
        /**
         * SCAN_REQUEST_CODE is matched in onActivityResult and PERMISSION_REQUEST_CODE in
         * onRequestPermissionsResult.
         */
        private const val SCAN_REQUEST_CODE = 10
        private const val PERMISSION_REQUEST_CODE = 10
    }

    /**
     * Builds a one-page banner; the tip list is mapped from the same list, so pages and tips stay
     * equal in number (one item gives one title).
     */
    private fun loadBanner() {
        bannerData = ArrayList()

        val scan = getString(R.string.scan)


        // enabled = false and identifier "scan" are what make the banner delegate start a scan
        // when this page is tapped.
        bannerData.add(PagerViewModel("poster_scan", scan, false, "scan"))

        headerBanner.setAutoPlayAble(true)
        headerBanner.setData(R.layout.item_banner, bannerData, bannerData.map { it.title })
    }

    private fun startScan() {
        // Without camera permission, only the request is made; the grant result comes back to
        // onRequestPermissionsResult, which calls startScan again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CODE)
        } else {
            intent = Intent(this, QRCodeScanActivityV2::class.java)
            startActivityForResult(intent, SCAN_REQUEST_CODE)
        }
    }

    /**
     * Maps a FeatureItem identifier to a screen. Most identifiers open an editor with a
     * BarcodeType extra; store, barcode, http and text all open TextBarcodeActivity and differ
     * only by that extra. Studio and scan return early because they take no extra.
     */
    private fun openBarcodeByType(barcodeTypeName: String) {
        // an unknown type leaves the intent uninitialized and fails on start
        lateinit var intent: Intent
        when {
            barcodeTypeName == "wifi" -> intent = Intent(this, WIFIBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.WIFI)
            barcodeTypeName == "sms" -> intent = Intent(this, MessageBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.SMS)
            barcodeTypeName == "vcard" -> intent = Intent(this, CardBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.VCARD)
            barcodeTypeName == "email" -> intent = Intent(this, EmailBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.EMAIL)
            barcodeTypeName == "telephone" -> intent = Intent(this, TelephoneBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.TEL)
            barcodeTypeName == "calendar" -> intent = Intent(this, CalendarBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.CALENDAR)
            barcodeTypeName == "facetime" -> intent = Intent(this, FaceTimeBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.FACETIME)
            barcodeTypeName == "store" -> intent = Intent(this, TextBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.APPSTORE)
            barcodeTypeName == "barcode" -> intent = Intent(this, TextBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.BARCODE)
            barcodeTypeName == "http" -> intent = Intent(this, TextBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.HTTP)
            barcodeTypeName == "text" -> intent = Intent(this, TextBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.TEXT)
            barcodeTypeName == "batch maker" -> intent = Intent(this, BatchBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.BATCH)
            barcodeTypeName == "market" -> intent = Intent(this, MarketBarcodeActivity::class.java)
                    .putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.MARKET)
            barcodeTypeName == "studio" -> {
                startActivity(Intent(this, StudioActivity::class.java))
                return
            }
            barcodeTypeName == "scan" -> {
                startScan()
                return
            }
        }
        // Reached only through branches that assigned intent.
        startActivity(intent)
    }

    private fun setupViews() {
        // The navigation icon opens settings rather than going back.
        toolbar.setNavigationIcon(R.mipmap.ic_tools)
        toolbar.setNavigationOnClickListener { ActivityLauncher.startActivity(this, SettingActivity::class.java) }
        toolbar.inflateMenu(R.menu.menu_main)
        // The VIP entry is shown only when AppConfig reports a premium user.
        if (!AppConfig.isPremium) {
            toolbar.menu.findItem(R.id.action_app_vip).isVisible  = false

        }
        // Returns true for every item, so each click counts as handled, even for ids not matched
        // here.
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_scan -> startScan()
                R.id.action_app_vip -> ActivityLauncher.startActivity(this, VIPActivity::class.java)
            }
            true
        }
        tv_title.setText(R.string.app_name)
        recyclerView = findViewById(R.id.recycler_view)
        // Three tiles per row; the header is added through the adapter, not the layout manager.
        val layoutManager = GridLayoutManager(this, 3)

        recyclerView.apply {
            setLayoutManager(layoutManager)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        }

        recyclerContentAdapter = object : BGARecyclerViewAdapter<FeatureItem>(recyclerView, R.layout.item_part) {
            override fun fillData(helper: BGAViewHolderHelper, position: Int, model: FeatureItem) {
                // model.title and model.icon are resource names, resolved at bind time;
                // getIdentifier returns 0 when no resource has that name.
                helper.setText(R.id.item_title, resources.getIdentifier(model.title, "string", packageName))
                helper.setImageResource(R.id.item_imageview,  resources.getIdentifier(model.icon, "mipmap", packageName))
            }
        }

        // position is used directly as an index into items.
        recyclerContentAdapter.setOnRVItemClickListener { _, _, position ->
            val type = items[position].identifier
            openBarcodeByType(type)
        }
        // The header must exist before setData and before loadBanner, which reads headerBanner.
        val headerView = createHeaderView()
        recyclerContentAdapter.addHeaderView(headerView)
        recyclerContentAdapter.setData(items)

        // The wrapper adapter holding the header view is attached, not recyclerContentAdapter
        // itself.
        recyclerView.adapter = recyclerContentAdapter.headerAndFooterAdapter
        registerLayoutListener()
        // Runs last, after createHeaderView has assigned headerBanner.
        loadBanner()
    }

    private fun registerLayoutListener() {
        val content = window.decorView.findViewById<View>(android.R.id.content)
        // Registers this activity; onGlobalLayout removes it again.
        content.viewTreeObserver.addOnGlobalLayoutListener(this)

    }

    /**
     * Unregisters on its first call, so it runs once per registration.
     */
    override fun onGlobalLayout() {
        val height = headerBanner.height
        val content = window.decorView.findViewById<View>(android.R.id.content)
        content.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * Inflated with a null parent and handed to the adapter as a header. The banner adapter binds
     * each page by resolving the model's image name as a mipmap and cropping it to fill the view.
     */
    fun createHeaderView(): View {
        val headerView = View.inflate(this, R.layout.view_recycler_header, null)
        headerBanner = headerView.findViewById(R.id.banner)
        headerBanner.setAutoPlayAble(true)
        headerBanner.setAdapter { banner, view, model, position ->
            val imageItem = model as PagerViewModel
            val imageRes = resources.getIdentifier(imageItem.image, "mipmap", packageName)
            val imageView = view.findViewById<ImageView>(R.id.image)
            imageView.setImageResource(imageRes)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            val tips = view.findViewById<FrameLayout>(R.id.htipsView)
        }
        // Returns early for enabled models; among the others, only the "scan" identifier does
        // anything.
        headerBanner.setDelegate(BGABanner.Delegate<View, PagerViewModel> { banner, view, model, position ->
            if (model!!.enabled) return@Delegate
            if (model.identifier == "scan") {
                startScan()
            }
        })
        return headerView
    }

    /**
     * All view setup happens here, after the base class has done its own onCreate work.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }

    /**
     * A due rating prompt takes priority over the double-press rule. Example: a press at 0 ms
     * shows the toast and schedules a reset at 2000 ms; a second press at 1500 ms leaves, while
     * one at 2500 ms counts as a first press again.
     */
    override fun onBackPressed() {
        if (AppSettings.isRatingDue) {
            showExitDialog()
            return
        }

        if (!exitPending) {
            val title = getString(R.string.exit_again)
            ToastUtils.makeText(this, title).show()
            handler.postDelayed({ exitPending = false }, 2000L)
        }else {
            super.onBackPressed()
        }
        // Set after either branch; on the leaving branch the activity is already finishing.
        exitPending = true
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Ignores results for other requests.
        if (requestCode != PERMISSION_REQUEST_CODE) return
        // An empty result array means the request was interrupted before the user answered, so
        // neither path below runs.
        if (grantResults.isEmpty()) {
            onPermissionRequestCancelled()
            return
        }
        // Calling startScan again now passes the permission check and launches the scanner.
        if (PermissionHelper.isAllGranted(grantResults)) {
            startScan()
        } else {
            val title = getString(R.string.open_permission_tips)
            PermissionHelper.showPermissionTips(this, title)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        // Counts every resume, including the first one after onCreate.
        resumeCount++
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful scans are handled; a cancelled scanner result is ignored.
        if (requestCode == SCAN_REQUEST_CODE && resultCode == RESULT_OK) {
            // The scanner returns its text under "code"; both !! throw if the data or the extra is
            // missing.
            val code = data!!.getStringExtra("code")
            val bc = BarcodeParser.parse(code!!)
            // an unsupported type leaves the class uninitialized and fails on use
            lateinit var clazz: Class<*>
            // MECARD shares the card screen and FACETIMEAUDIO the FaceTime screen; the text-like
            // types share TextBarcodeActivity.
            when (bc.barcodeType) {
                BarcodeType.WIFI -> clazz = WIFIBarcodeActivity::class.java
                BarcodeType.SMS -> clazz = MessageBarcodeActivity::class.java
                BarcodeType.EMAIL -> clazz = EmailBarcodeActivity::class.java
                BarcodeType.APPSTORE -> clazz = TextBarcodeActivity::class.java
                BarcodeType.MARKET -> clazz = MarketBarcodeActivity::class.java
                BarcodeType.VCARD, BarcodeType.MECARD -> clazz = CardBarcodeActivity::class.java
                BarcodeType.FACETIME, BarcodeType.FACETIMEAUDIO -> clazz = FaceTimeBarcodeActivity::class.java
                BarcodeType.TEL -> clazz = TelephoneBarcodeActivity::class.java
                BarcodeType.CALENDAR -> clazz = CalendarBarcodeActivity::class.java
                BarcodeType.BATCH -> clazz = BatchBarcodeActivity::class.java
                BarcodeType.TEXT, BarcodeType.BARCODE, BarcodeType.HTTP -> clazz = TextBarcodeActivity::class.java
                else -> {}
            }
            val intent = Intent(this, clazz)
            // Unlike openBarcodeByType, both the type and the parsed barcode are passed, so the
            // target screen gets the scanned content.
            intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, bc.barcodeType)
            intent.putExtra(BaseBarcodeActivity.BARCODE_KEY, bc)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
