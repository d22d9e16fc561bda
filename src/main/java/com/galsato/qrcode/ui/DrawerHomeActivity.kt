/*
 * Runs the home screen: a navigation drawer with a profile header, and a three-column grid of
 * barcode types topped by an image banner. setupViews wires everything from onCreate, and taps
 * from the grid, banner or toolbar lead into openBarcodeByType or startScan. Scanning first
 * obtains the camera permission, then launches the scanner for a result, parses the returned text
 * and opens the editor screen for its barcode type. While a rating is due, back presses show a
 * rating dialog; otherwise a second press within two seconds is needed to leave, and every fifth
 * resume shows an interstitial ad.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.bgabanner.BGABanner

import com.galsato.qrcode.R
import com.google.android.material.navigation.NavigationView
import com.galsato.qrcode.ad.AdConfig
import com.galsato.qrcode.app.GlideImageLoader as ImageLoadHelper
import com.galsato.qrcode.model.barcode.BarcodeType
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
import com.galsato.qrcode.ui.setting.AboutActivity
import com.galsato.qrcode.ui.setting.SettingSectionActivity
import com.galsato.qrcode.ui.setting.VIPActivity
import com.galsato.qrcode.util.PermissionHelper
import com.galsato.qrcode.util.SystemUtil

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter as MenuItemAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper as ViewHolderHelper

import com.galsato.qrcode.ads.AdManager
import com.galsato.qrcode.prefs.AppSettings
import common.IabHelperImpl
import com.galsato.qrcode.model.FeatureItem as MenuItemModel
import com.galsato.qrcode.model.ImageTextItem as PagerViewModel
import com.galsato.qrcode.model.barcode.BarcodeParser
import com.galsato.qrcode.toast.ToastUtils as ToastHelper

import kotlin.math.ceil

/**
 * Acts as its own click, drawer and global-layout listener, so the header views, the DrawerLayout
 * and the view tree observer all call back into methods of this class.
 */
class DrawerHomeActivity : BaseActivity(), View.OnClickListener, DrawerLayout.DrawerListener, ViewTreeObserver.OnGlobalLayoutListener{

    /**
     * Both codes are 10, but they reach different callbacks: cameraRequestCode is checked in
     * onRequestPermissionsResult and scanRequestCode in onActivityResult.
     */
    companion object {
        private const val scanRequestCode = 10
        private const val cameraRequestCode = 10
    }

    lateinit var mDrawerLayout : DrawerLayout
    lateinit var mNavView: NavigationView
    lateinit var mRecyclerView: RecyclerView
    lateinit var mRecyclerContentAdapter: MenuItemAdapter<MenuItemModel>
    lateinit var bannerData: MutableList<PagerViewModel>
    lateinit var headerBanner: BGABanner
    /**
     * True from the first back press until the delayed reset 2000 ms later; a second press inside
     * that window leaves the screen.
     */
    private var backPressedOnce = false
    /**
     * Counts onResume calls over this instance's life, including the first one after onCreate, and
     * drives the interstitial cadence.
     */
    private var resumeCount = 0
    /**
     * Stays -1 until the first global layout records the banner's measured height.
     */
    private var headerHeight = -1

    /**
     * Loaded once when the instance is built; the grid adapter shows this list and item clicks
     * index into it, so both must stay the same list.
     */
    private val menuItems: List<MenuItemModel> = MenuItemModel.getAll()

    override val layoutResId get() = R.layout.activity_drawer
    override fun isDrawerEnabled() = true

    /**
     * Built during instantiation without a looper argument, so it posts to the looper of the
     * thread that creates the activity.
     */
    private val handler = Handler()

    override fun onStart() {
        super.onStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViews()
    }

    override fun onDestroy() {
        // Ad resources are released before the base class tears the activity down.
        AdManager.release()
        super.onDestroy()
    }

    private fun showExitDialog(){
        // The neutral button calls the base onBackPressed directly, bypassing both the rating
        // check and the double-press rule, so it leaves the screen at once.
        AlertDialog.Builder(this)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setNeutralButton(R.string.rate_later) { dialog, which ->
                super.onBackPressed()
            }.setNegativeButton(R.string.unlock_feedback){ dialog, which ->
                val messageForm = getString(R.string.setting_feedback)
                // Opens the feedback page inside the app's web screen, titled with the feedback
                // string; the dialog offers no exit path here.
                NormalWebActivity.start(this, "https://support.qq.com/product/PRODUCT_ID", messageForm)
            }.setPositiveButton(R.string.rate_ok){ dialog, which ->
                AppSettings.setRatingSuppressed(true)
                // Rating is suppressed before the store is opened, so isRatingDue can stop forcing
                // this dialog even if the launch below fails.
                val intent = Intent(Intent.ACTION_VIEW)
                // startActivity throws when no installed app handles the market scheme; the
                // exception is only printed, so the dialog closes with nothing opened.
                try {
                    intent.data = Uri.parse("market://details?id=$packageName")
                    startActivity(intent)
                } catch (e : Exception){
                    e.printStackTrace()
                }
            }.show()
    }

    override fun onBackPressed() {
        // While the rate prompt is due, every back press shows it. The double-press exit only
        // applies once isRatingDue is false.
        if(AppSettings.isRatingDue){
            showExitDialog()
            return
        }
        // With the flag already set from an earlier press less than 2000 ms ago, the base handling
        // runs and the screen exits.
        if (backPressedOnce) {
            super.onBackPressed()
        } else {
            val message = getString(R.string.exit_again)
            ToastHelper.makeText(this, message).show()
            // Example: press at 0 ms shows the toast and arms the flag; a press at 1500 ms exits,
            // while a press at 2500 ms finds the flag cleared and starts over.
            handler.postDelayed({
                backPressedOnce = false
            },2000)
        }
        // Runs on both branches, so the first press arms the flag that the posted reset later
        // clears.
        backPressedOnce = true
    }


    private fun initBanner(){
        // The banner currently holds a single page, the scan poster, whose identifier "scan" the
        // banner delegate matches.
        bannerData = ArrayList()

        val scanTitle = getString(R.string.scan)
        val scanModel = PagerViewModel("poster_scan", scanTitle, false, "scan")
        bannerData.add(scanModel)

        headerBanner.setAutoPlayAble(true)
        // Titles are passed as a list parallel to bannerData, one per page in the same order.
        headerBanner.setData(R.layout.item_video_pager, bannerData, bannerData.map { it.title })
    }

    private fun startScan() {
        // Without camera permission the request is made instead, and onRequestPermissionsResult
        // calls startScan again once it is granted.
        if (ContextCompat.checkSelfPermission(this@DrawerHomeActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this@DrawerHomeActivity, arrayOf(Manifest.permission.CAMERA), cameraRequestCode)
        } else {
            // The scan intent replaces the activity's own intent before it is launched.
            intent = Intent(this@DrawerHomeActivity, QRCodeScanActivity::class.java)
            // The scanner's reply arrives in onActivityResult under scanRequestCode.
            startActivityForResult(intent, scanRequestCode)
        }
    }

    /**
     * typeName must be one of the identifiers below; any other leaves the lateinit intent
     * unassigned, and reading it at startActivity throws UninitializedPropertyAccessException.
     */
    private fun openBarcodeByType(typeName : String){
        lateinit var intent: Intent
        when(typeName){
            "text" -> {
                // text, barcode, http and store all open the same text editor and differ only in
                // the barcode type extra.
                intent = Intent(this, TextBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.TEXT)
            }
            "barcode" -> {
                intent = Intent(this, TextBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.BARCODE)
            }
            "http" -> {
                intent = Intent(this, TextBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.HTTP)
            }
            "email" -> {
                intent = Intent(this, EmailBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.EMAIL)
            }
            "sms" -> {
                intent = Intent(this, MessageBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.SMS)
            }
            "telephone" -> {
                intent = Intent(this, TelephoneBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.TEL)
            }
            "wifi" -> {
                intent = Intent(this, WIFIBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.WIFI)
            }
            "calendar" -> {
                intent = Intent(this, CalendarBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.CALENDAR)
            }
            "vcard" -> {
                intent = Intent(this, CardBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.VCARD)
            }
            "market" -> {
                intent = Intent(this, MarketBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.MARKET)
            }
            "store" -> {
                intent = Intent(this, TextBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.APPSTORE)
            }
            "batch maker" -> {
                intent = Intent(this, BatchBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.BATCH)
            }
            "facetime" -> {
                intent = Intent(this, FaceTimeBarcodeActivity::class.java)
                intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.FACETIME)
            }
            "scan" -> {
                // Scanning goes through the permission check, so it returns here instead of
                // falling through to startActivity.
                startScan()
                return
            }
            "studio" -> {
                // The studio screen gets no barcode type extra, so it uses its own intent and
                // returns early.
                val intentStudio = Intent(this, StudioActivity::class.java)
                startActivity(intentStudio)
                return
            }
        }
        startActivity(intent)
    }

    private fun setupHeader(){
        val version = SystemUtil.getVersionName()

        val viewHeader = mNavView.inflateHeaderView(R.layout.app_header)
        val ivAvatar = viewHeader.findViewById<ImageView>(R.id.imageUrl)
        ivAvatar.setOnClickListener(this)
        val tvVersion = viewHeader.findViewById<TextView>(R.id.version)
        val drawerPadding = resources.getDimensionPixelSize(R.dimen.drawer_padding)
        // The corner radius is half the drawer padding, e.g. a padding of 24 px gives 12 px
        // rounded corners.
        ImageLoadHelper.loadRounded(this, R.mipmap.ic_profile_default, ivAvatar, drawerPadding / 2)
        tvVersion.text = "v$version"

        val tvNoUsedDays = viewHeader.findViewById<TextView>(R.id.tvNoUsedDays)
        val time = System.currentTimeMillis()
        // Milliseconds since install divided by 86,400,000 as a double, rounded up: 36 hours gives
        // 1.5, shown as 2 days; a zero elapsed time gives 0.
        val days = ceil((time - SystemUtil.getInstallTime(applicationContext)) / (1000 * 3600 * 24.toDouble())).toInt()
        val usedDay = String.format(getApplicationContext().getString(R.string.used_day), days)
        tvNoUsedDays.text = usedDay

        // Each clickable header view is routed to onClick, which dispatches on the view id.
        val purchase = viewHeader.findViewById<View>(R.id.purchase)
        purchase.setOnClickListener(this)

        val billing = viewHeader.findViewById<View>(R.id.billing)
        billing.setOnClickListener(this)

        val content = viewHeader.findViewById<View>(R.id.content)
        content.setOnClickListener(this)

        val shareGroup = viewHeader.findViewById<View>(R.id.shareGroup)
        shareGroup.setOnClickListener(this)

        val tvSignOut = viewHeader.findViewById<View>(R.id.tvSignOut)
        tvSignOut.setOnClickListener(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == DrawerHomeActivity.cameraRequestCode) {
            // An empty result means the permission request was interrupted rather than answered.
            if (grantResults.isEmpty()) {
                onPermissionRequestCancelled()
            } else {
                // Only when every requested permission is granted does scanning retry; a denial
                // shows tips about enabling it.
                if (PermissionHelper.isAllGranted(grantResults)) {
                    startScan()
                } else {
                    PermissionHelper.showPermissionTips(this, getString(R.string.open_permission_tips))
                }
            }
        }
    }

    private fun closeDrawerDelayed(){
        // Closes the drawer one second later, leaving the screen opened from the header item to
        // appear while the drawer is still visible.
        mDrawerLayout.postDelayed({
            mDrawerLayout.close()
        }, 1000)
    }

    override fun onClick(v: View) {
        // Every handled header view except sign-out falls through to the delayed drawer close;
        // unknown ids return without touching the drawer.
        when(v.id){
            R.id.content -> {
                val title = getString(R.string.contact_us)
                NormalWebActivity.start(this, "https://support.qq.com/products/PRODUCT_ID/blog/POST_ID", title)
            }
            R.id.shareGroup -> {
                NormalWebActivity.startWithDefaultUrl(this)
            }
            R.id.purchase -> {
                ActivityLauncher.startActivity(this, SettingSectionActivity::class.java)
            }
            R.id.imageUrl -> {
                ActivityLauncher.startActivity(this, AboutActivity::class.java)
            }
            R.id.tvSignOut -> {
                // Finishing the activity makes closing the drawer pointless, hence the early
                // return.
                finish()
                return
            }
            R.id.billing -> {
                val messageForm = getString(R.string.setting_feedback)
                NormalWebActivity.start(this, "https://support.qq.com/product/PRODUCT_ID", messageForm)
            }
            else -> return
        }
        closeDrawerDelayed()
    }

    /**
     * Assigns headerBanner, so it must run before initBanner and before the first layout pass that
     * onGlobalLayout reads.
     */
    fun createHeaderView() : View{
        val headerView = View.inflate(this, R.layout.page_home_top, null)
        headerBanner = headerView.findViewById<BGABanner>(R.id.banner)
        headerBanner.setAutoPlayAble(true)
        headerBanner.setAdapter({ banner, view, model, position ->
            val data = model as PagerViewModel
            // The page's image name is resolved to a mipmap resource id by name at bind time;
            // getIdentifier returns 0 when no such resource exists.
            val background = resources.getIdentifier(data.image, "mipmap", packageName)
            val imageView = view.findViewById<ImageView>(R.id.image)
            imageView.setImageResource(background)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        })

        // A tap acts only on pages whose enabled flag is false, and only the "scan" identifier
        // does anything.
        headerBanner.setDelegate(BGABanner.Delegate<View, PagerViewModel> { banner, view, data, position ->
            if (!data.enabled) {
                when(data.identifier){
                    "scan" -> startScan()
                }
            }
        })
        // The view is returned unattached; setupViews adds it to the grid adapter as a header.
        return headerView
    }

    /**
     * Order matters: the drawer and header come first, the banner view must exist before
     * initBanner fills it, and the layout listener reads headerBanner only after it is assigned.
     */
    private fun setupViews(){
        mDrawerLayout = findViewById(R.id.drawer_layout)
        mNavView = findViewById(R.id.nav_view)
        mDrawerLayout.addDrawerListener(this)
        setupHeader();

        //navBar setup
        toolbar.setNavigationIcon(R.mipmap.ic_app_drawer)
        // The toolbar's navigation icon opens the drawer from the left edge.
        toolbar.setNavigationOnClickListener { mDrawerLayout.openDrawer(Gravity.LEFT)  }


        toolbar.inflateMenu(R.menu.menu_main_drawer)
        // The VIP menu entry is hidden whenever billing is unavailable, so it cannot be tapped.
        if(!IabHelperImpl.isBillingSupported()){
            val item = toolbar.menu.findItem(R.id.menu_vip)
            item.isVisible = false
        }

        // Returning true marks every menu click as handled, including ids that match no branch.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_scan -> {
                    startScan()
                }
                R.id.menu_vip -> {
                    ActivityLauncher.startActivity(this, VIPActivity::class.java)
                }
            }
            true
        }

        tv_title.setText(R.string.app_name)

        //content setup
        mRecyclerView = findViewById(R.id.recycler_view)
        // Three columns per row for the feature grid.
        val layoutManager = GridLayoutManager(this, 3)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

            }
        })

        // Each row binds its model's title and icon, which are resource names looked up as string
        // and mipmap ids at bind time.
        mRecyclerContentAdapter = object : MenuItemAdapter<MenuItemModel>(mRecyclerView, R.layout.item_drawer_menu_item) {
            override fun fillData(helper: ViewHolderHelper, position: Int, model: MenuItemModel) {
                helper.setText(R.id.textView, resources.getIdentifier(model.title, "string", packageName))
                helper.setImageResource(R.id.imageView, resources.getIdentifier(model.icon, "mipmap", packageName))
            }
        }

        // The clicked position indexes menuItems, and that item's identifier chooses the target in
        // openBarcodeByType.
        mRecyclerContentAdapter.setOnRVItemClickListener { viewGroup, itemView, position ->
            openBarcodeByType(menuItems[position].identifier)
        }

        mRecyclerContentAdapter.addHeaderView(createHeaderView())
        mRecyclerContentAdapter.setData(menuItems)

        // The wrapping adapter is installed rather than the plain one so the banner header is
        // drawn above the grid items.
        mRecyclerView.adapter = mRecyclerContentAdapter.headerAndFooterAdapter

        registerLayoutListener()

        initBanner()
    }

    private fun registerLayoutListener(){
        // Listens on the root content view so the callback fires after the whole screen, banner
        // included, is laid out.
        val observer = window.decorView.findViewById<View>(android.R.id.content).viewTreeObserver
        observer.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // The listener is removed right after reading, so the height is captured from the first
        // layout only.
        headerHeight = headerBanner.height
        val observer = window.decorView.findViewById<View>(android.R.id.content).viewTreeObserver
        observer.removeOnGlobalLayoutListener(this)
    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    // Shifts the main content sideways as the drawer slides open.
    fun shiftContentOnSlide(drawerView: View, slideOffSet: Float) {
        // Assumes the main content is the DrawerLayout's first child, with the drawer after it.
        val content : View = mDrawerLayout.getChildAt(0)

        // Example: a drawer 800 px wide at offset 0.5 moves the content 400 px, and offset 0
        // returns it to its place.
        val offSet =  slideOffSet  * drawerView.measuredWidth
        content.translationX = offSet
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        shiftContentOnSlide(drawerView, slideOffset)
    }

    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerClosed(drawerView: View) {

    }

    override fun onResume() {
        super.onResume()
        // Shows an ad on resumes 5, 10, 15 and so on; other resumes only increment the count.
        resumeCount++
        if(resumeCount % 5 == 0)
            AdManager.show(this, AdConfig.instance.interstitialAdUnitId())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed scans are ignored; only an OK result under the scan code is parsed.
        if (requestCode == DrawerHomeActivity.scanRequestCode &&  resultCode == Activity.RESULT_OK) {
            // An OK result must carry a "code" string extra; a null intent or missing extra throws
            // at the non-null assertions.
            val code = data!!.getStringExtra("code")
            val result = BarcodeParser.parse(code!!)
            // Related types share screens: MECARD with VCARD, FACETIMEAUDIO with FACETIME, and the
            // plain-text-like types with the text editor.
            val clazz = when (result.barcodeType) {
                BarcodeType.TEL -> TelephoneBarcodeActivity::class.java
                BarcodeType.SMS -> MessageBarcodeActivity::class.java
                BarcodeType.EMAIL -> EmailBarcodeActivity::class.java
                BarcodeType.VCARD, BarcodeType.MECARD -> CardBarcodeActivity::class.java
                BarcodeType.BATCH -> BatchBarcodeActivity::class.java
                BarcodeType.WIFI -> WIFIBarcodeActivity::class.java
                BarcodeType.FACETIME, BarcodeType.FACETIMEAUDIO -> FaceTimeBarcodeActivity::class.java
                BarcodeType.CALENDAR -> CalendarBarcodeActivity::class.java
                BarcodeType.MARKET -> MarketBarcodeActivity::class.java
                BarcodeType.APPSTORE, BarcodeType.TEXT, BarcodeType.HTTP, BarcodeType.BARCODE -> TextBarcodeActivity::class.java
                else -> {
                    // Parsed types not listed above throw here, so no editor opens for them.
                    throw UninitializedPropertyAccessException("lateinit property clazz has not been initialized")
                }
            }

            val intent = Intent(this,clazz)
            // The editor gets both the type and the full parsed result, so it can prefill its
            // fields from the scan.
            intent.putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, result.barcodeType)
            intent.putExtra(BaseBarcodeActivity.BARCODE_KEY, result)
            startActivity(intent)
        }
    }
}
