/*
 * Manages one process-wide banner ad slot: a lazily created singleton holds the current activity,
 * its banner container view and an ad controller, and the companion functions are the entry points
 * a screen calls. setupBanner clears the previous screen's state, stores the new activity and
 * container, builds the listeners and then asks a BannerAdController to load. On success,
 * showBanner puts the SDK's banner view into the container. When the SDK needs a view for a native
 * ad, the native-to-banner listener inflates one of five layouts, chosen by the ad's image mode,
 * fills a view holder and registers clickable views with the ad. Because checkAdAvailable returns
 * false, setupBanner as written only hides the container and stops before loading.
 */
package com.galsato.qrcode.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.nativeAd.TTViewBinder
import com.bytedance.msdk.api.v2.GMAdDislike
import com.bytedance.msdk.api.v2.GMDislikeCallback
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback
import com.bytedance.msdk.api.v2.ad.banner.GMNativeAdInfo
import com.bytedance.msdk.api.v2.ad.banner.GMNativeToBannerListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder
import com.galsato.qrcode.R
import com.galsato.qrcode.app.AppContext
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.prefs.NoAdsConfig
import com.galsato.qrcode.util.SystemUtil

/**
 * The singleton keeps references to an Activity and to one of its views between calls. release()
 * is what drops them, so every path that replaces or ends a screen goes through releaseAd.
 */
@SuppressLint("StaticFieldLeak")
class BannerAdManager private constructor() {

    companion object {

        /**
         * Returns false on every call. Every guard that uses it in setupBanner therefore takes the
         * hide-and-return branch.
         */
        fun checkAdAvailable(): Boolean {
            val context = AppContext.instance
            SystemUtil.getChannel(context) == NoAdsConfig.getNoAdsKey()
            // 目前始终不展示广告
            return false
        }

        /**
         * True only when both conditions hold: the channel reported by SystemUtil differs from the
         * no-ads key, and AppSettings.shouldShowAd() allows ads. It is not part of the setupBanner
         * path, which checks checkAdAvailable instead.
         */
        fun isAdEnabled(): Boolean {
            val context = AppContext.instance
            return SystemUtil.getChannel(context) != NoAdsConfig.getNoAdsKey() &&
                AppSettings.shouldShowAd()
        }

        /**
         * Entry point per screen. The activity layout is expected to contain
         * R.id.banner_container, and a missing container is tolerated at both exits.
         */
        @SuppressLint("MissingPermission")
        fun setupBanner(activity: Activity) {
            // Hides the slot so the layout collapses. findViewById may return null here, hence the
            // safe call.
            if (!checkAdAvailable()) {
                val bannerContainer = activity.findViewById<ViewGroup>(R.id.banner_container)
                bannerContainer?.visibility = View.GONE
                return
            }

            val wm = activity.windowManager
            val size = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                val display = wm.defaultDisplay
                display.getSize(size)
            }
            val manager = instance
            // Clears the previous activity's container and drops the old references before
            // anything new is stored. Without this, an earlier screen's views would stay
            // referenced by the singleton.
            releaseAd(manager)
            val bannerContainer = activity.findViewById<ViewGroup>(R.id.banner_container)
            // A layout without the container ends here, and the manager is left released with null
            // activity and container.
            if (bannerContainer == null) {
                return
            }

            // 最小高度
            bannerContainer.minimumHeight = activity.resources.getDimensionPixelSize(R.dimen.ad_height_50)
            // Both are read later from SDK callbacks. registerView and the dislike dialog use
            // activity, while showBanner and the failure and close handlers use container.
            manager.activity = activity
            manager.container = bannerContainer
            // A second gate after the container is prepared; with checkAdAvailable returning
            // false, the container is hidden here as well.
            if (!checkAdAvailable()) {
                bannerContainer.visibility = View.GONE
                return
            }
            // Order matters: loadBanner dereferences nativeListener with !!, so calling it before
            // createListeners would throw a NullPointerException.
            manager.createListeners()
            manager.loadBanner()
        }

        /**
         * Releases the views and references of the current screen, while the controller and the
         * listeners stay on the singleton.
         */
        fun releaseBanner() {
            val manager = instance
            releaseAd(manager)
        }

        /**
         * Volatile, so a thread that reads a non-null value in the fast path of instance also sees
         * the constructed object.
         */
        @Volatile
        private var singleton: BannerAdManager? = null

        /**
         * Double-checked locking: the unsynchronized read serves every call after the first, and
         * the re-check inside synchronized stops two racing threads from each creating an
         * instance.
         */
        val instance: BannerAdManager
            get() = singleton ?: synchronized(BannerAdManager::class.java) {
                singleton ?: BannerAdManager().also {
                    singleton = it
                }
            }

        private fun releaseAd(manager: BannerAdManager) {
            manager.release()
        }

        /**
         * Lets the companion-level listener code reach the private inflateView of the instance; it
         * returns null for image modes that inflateView does not handle.
         */
        private fun createNativeView(manager: BannerAdManager, ad: GMNativeAdInfo): View? = manager.inflateView(ad)

        private fun refreshBanner(manager: BannerAdManager) {
            manager.showBanner()
        }

        /**
         * The dialog is shown first and the callback is attached afterwards. All four callback
         * methods are empty, so a selection changes nothing in this class.
         */
        private fun showDislike(dislikeDialog: GMAdDislike, view: View) {
            dislikeDialog.showDislikeDialog()
            dislikeDialog.setDislikeCallback(object : GMDislikeCallback {
                override fun onSelected(position: Int, value: String?) {
                }

                override fun onShow() {
                }

                override fun onCancel() {
                }

                override fun onRefuse() {}
            })
        }
    }

    /**
     * The application context from AppContext, not the stored activity. Layout inflation and Glide
     * loads therefore keep working after release() has cleared activity.
     */
    val context: Context
        get() = AppContext.instance

    private var activity: Activity? = null
    private var container: ViewGroup? = null
    private var bannerController: BannerAdController? = null
    /**
     * Set to true by a successful load and cleared by show, show failure, load failure and
     * release. showBanner does nothing while it is false.
     */
    private var visible = false
    private var bannerListener: GMBannerAdListener? = null
    private var nativeListener: GMNativeToBannerListener? = null

    /**
     * Wires one inflated ad layout to the ad. The dislike button, title, description, source, icon
     * and action button views must exist in the layout, because they are dereferenced with !!.
     * registerView is given the activity with !!, so this must run while a screen is attached.
     */
    private fun bindNativeAd(rootView: View, viewHolder: AdViewHolder, ad: GMNativeAdInfo, viewBinder: GMViewBinder?) {
        if (ad.hasDislike()) {
            val dislikeDialog = ad.getDislikeDialog(activity)
            // Runs only when the ad reports a dislike option; the layout must then contain
            // listitem_dislike, or the !! throws.
            viewHolder.dislikeButton!!.visibility = View.VISIBLE
            viewHolder.dislikeButton!!.setOnClickListener { view ->
                showDislike(dislikeDialog, view)
            }
        } else {
            viewHolder.dislikeButton?.visibility = View.GONE
        }
        bindAppInfo(ad, viewHolder)
        // Nullable elements: a view ID missing from a layout leaves a holder field null, and that
        // null goes into the list unchanged.
        val clickViews = mutableListOf<View?>()
        clickViews.add(rootView)
        clickViews.add(viewHolder.sourceView)
        clickViews.add(viewHolder.titleView)
        clickViews.add(viewHolder.descriptionView)
        clickViews.add(viewHolder.iconImage)
        // The subclass decides which image or media views also count as click areas. For a group
        // ad, all three images are added.
        if (viewHolder is LargePicViewHolder) {
            clickViews.add(viewHolder.mainImage)
        } else if (viewHolder is SmallPicViewHolder) {
            clickViews.add(viewHolder.mainImage)
        } else if (viewHolder is VerticalPicViewHolder) {
            clickViews.add(viewHolder.mainImage)
        } else if (viewHolder is LargeVideoViewHolder) {
            clickViews.add(viewHolder.mediaView)
        } else if (viewHolder is GroupPicViewHolder) {
            clickViews.add(viewHolder.image1)
            clickViews.add(viewHolder.image2)
            clickViews.add(viewHolder.image3)
        }

        // Only the action button is passed as a creative view, so it is registered apart from the
        // general click areas.
        val creativeViews = mutableListOf<View?>()
        creativeViews.add(viewHolder.actionButton)

        // 注册广告的点击区域与创意区域
        ad.registerView(activity!!, rootView as ViewGroup?, clickViews, creativeViews, viewBinder)

        //设置广告title描述等信息
        viewHolder.titleView!!.setText(ad.getTitle())
        // Title and description are set after registerView, so the SDK registration sees the views
        // before their text is filled.
        viewHolder.descriptionView!!.setText(ad.getDescription())
        // An empty or null source falls back to a fixed label, so the source line is never blank.
        viewHolder.sourceView!!.text = if (TextUtils.isEmpty(ad.getSource())) {
            "广告来源"
        } else {
            ad.getSource()
        }
        //加载icon图
        ad.getIconUrl()?.let { url ->
            Glide.with(context).load(url).into(viewHolder.iconImage!!)
        }
        // Must be non-null for the handled interaction types, since every branch below uses !!.
        val buttonView = viewHolder.actionButton

        // 按交互类型设置按钮文案
        when (ad.getInteractionType()) {
            // Types 2 and 3 share one default label, used when the ad supplies no action text. For
            // example, type 3 with empty text shows the default, while type 3 with text shows the
            // ad's text.
            2, 3 -> {
                buttonView!!.visibility = View.VISIBLE
                buttonView.text = if (TextUtils.isEmpty(ad.getActionText())) {
                    "查看详情"
                } else {
                    ad.getActionText()
                }
            }
            // Same pattern as above with a different default label.
            4 -> {
                buttonView!!.visibility = View.VISIBLE
                buttonView.text = if (TextUtils.isEmpty(ad.getActionText())) {
                    "立即下载"
                } else {
                    ad.getActionText()
                }
            }
            // Type 5 always gets a fixed label and ignores any action text from the ad.
            5 -> {
                buttonView!!.visibility = View.VISIBLE
                buttonView.setText("立即拨打")
            }
            else -> {
                // Any other type, including 0 or an unknown value, hides the button while it stays
                // registered as a creative view.
                buttonView!!.visibility = View.GONE
            }
        }
    }

    /**
     * This drops the activity and container references and empties the container, so the singleton
     * does not keep a finished screen alive. bannerController and the listeners are kept.
     */
    private fun release() {
        visible = false
        // The container is emptied before the reference is dropped, because afterwards the manager
        // can no longer reach its views.
        container?.removeAllViews()
        container = null
        activity = null
    }

    // 按广告图片模式选择对应布局
    private fun inflateView(ad: GMNativeAdInfo) : View? {
        // Maps the ad's image mode to a layout: 2 gives small picture, 3 large picture, 4 group,
        // 16 vertical, and 5 or 15 large video. Any other mode returns null, so the SDK receives
        // no view. For example, mode 15 goes to inflateLargeVideo, while mode 7 yields null.
        var rootView: View? = null
        if (ad.getAdImageMode() == 2) {
            rootView = inflateSmallPic(null, ad)
        } else if (ad.getAdImageMode() == 3) {
            rootView = inflateLargePic(null, ad)
        } else if (ad.getAdImageMode() == 4) {
            rootView = inflateGroupPic(null, ad)
        } else if (ad.getAdImageMode() == 16) {
            rootView = inflateVerticalPic(null, ad)
        } else if (ad.getAdImageMode() == 5 || ad.getAdImageMode() == 15) {
            rootView = inflateLargeVideo(null, ad)
        }
        return rootView
    }

    //组图UI
    private fun inflateGroupPic(container: ViewGroup?, ad: GMNativeAdInfo): View {
        // The layout is inflated with attachToRoot false; inflateView passes null, so the root
        // view is created unattached and showBanner adds it to the screen later.
        val rootView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_group_pic, container, false)
        val aDViewHolder: GroupPicViewHolder = GroupPicViewHolder()
        aDViewHolder.titleView = rootView.findViewById(R.id.tv_listitem_ad_title)
        aDViewHolder.sourceView = rootView.findViewById(R.id.tv_listitem_ad_source)
        aDViewHolder.descriptionView = rootView.findViewById(R.id.tv_listitem_ad_desc)

        aDViewHolder.image1 = rootView.findViewById(R.id.iv_listitem_image1)
        aDViewHolder.image2 = rootView.findViewById(R.id.iv_listitem_image2)
        aDViewHolder.image3 = rootView.findViewById(R.id.iv_listitem_image3)

        aDViewHolder.iconImage = rootView.findViewById(R.id.iv_listitem_icon)
        aDViewHolder.dislikeButton = rootView.findViewById(R.id.listitem_dislike)
        aDViewHolder.actionButton = rootView.findViewById(R.id.btn_listitem_creative)
        aDViewHolder.setLogoLayout(rootView.findViewById<RelativeLayout>(R.id.tt_ad_logo))

        aDViewHolder.appInfoLayout = rootView.findViewById(R.id.ll_app_info)
        aDViewHolder.appNameView = rootView.findViewById(R.id.tv_app_name)
        aDViewHolder.developerView = rootView.findViewById(R.id.tv_developer)
        aDViewHolder.packageSizeView = rootView.findViewById(R.id.tv_package_size)
        aDViewHolder.permissionUrlView = rootView.findViewById(R.id.tv_permission_url)
        aDViewHolder.permissionContentView = rootView.findViewById(R.id.tv_permission_content)
        aDViewHolder.privacyUrlView = rootView.findViewById(R.id.tv_privacy_url)
        aDViewHolder.versionView = rootView.findViewById(R.id.tv_version)

        // Built with TTViewBinder.Builder but typed as GMViewBinder. The main image ID reuses the
        // first group image view, and the three group image IDs match the holder fields set above.
        val viewBinder: GMViewBinder = TTViewBinder.Builder(R.layout.listitem_ad_group_pic)
            .titleId(R.id.tv_listitem_ad_title)
            .descriptionTextId(R.id.tv_listitem_ad_desc)
            .sourceId(R.id.tv_listitem_ad_source)
            .mainImageId(R.id.iv_listitem_image1)
            .logoLayoutId(R.id.tt_ad_logo)
            .callToActionId(R.id.btn_listitem_creative)
            .iconImageId(R.id.iv_listitem_icon)
            .groupImage1Id(R.id.iv_listitem_image1)
            .groupImage2Id(R.id.iv_listitem_image2)
            .groupImage3Id(R.id.iv_listitem_image3)
            .build()
        aDViewHolder.bindViewBinder(viewBinder)
        // The ad is bound before the images are loaded, so the text, icon and click areas are
        // registered even if no image URLs arrive.
        bindNativeAd(rootView, aDViewHolder, ad, viewBinder)

        val imageList = ad.getImageList()
        // Images are loaded only when the list has at least three entries. A list of two leaves
        // all three views empty, and a null entry among the first three skips only that one view.
        if (null != imageList && imageList.size >= 3) {
            val url1: String? = imageList[0]
            val url2: String? = imageList[1]
            val url3: String? = imageList[2]
            if (url1 != null) {
                Glide.with(context).load(url1).into(aDViewHolder.image1!!)
            }
            if (url2 != null) {
                Glide.with(context).load(url2).into(aDViewHolder.image2!!)
            }
            if (url3 != null) {
                Glide.with(context).load(url3).into(aDViewHolder.image3!!)
            }
        }
        return rootView
    }

    //大图banner
    private fun inflateLargePic(container: ViewGroup?, ad: GMNativeAdInfo): View {
        // Same field set as the group layout, with a single main image instead of three.
        val rootView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_pic, container, false)
        val aDViewHolder: LargePicViewHolder = LargePicViewHolder()
        aDViewHolder.titleView = rootView.findViewById(R.id.tv_listitem_ad_title)
        aDViewHolder.descriptionView = rootView.findViewById(R.id.tv_listitem_ad_desc)
        aDViewHolder.sourceView = rootView.findViewById(R.id.tv_listitem_ad_source)

        aDViewHolder.mainImage = rootView.findViewById(R.id.iv_listitem_image)
        aDViewHolder.iconImage = rootView.findViewById(R.id.iv_listitem_icon)
        aDViewHolder.dislikeButton = rootView.findViewById(R.id.listitem_dislike)
        aDViewHolder.actionButton = rootView.findViewById(R.id.btn_listitem_creative)
        aDViewHolder.setLogoLayout(rootView.findViewById<RelativeLayout>(R.id.tt_ad_logo))

        aDViewHolder.appInfoLayout = rootView.findViewById(R.id.ll_app_info)
        aDViewHolder.appNameView = rootView.findViewById(R.id.tv_app_name)
        aDViewHolder.developerView = rootView.findViewById(R.id.tv_developer)
        aDViewHolder.packageSizeView = rootView.findViewById(R.id.tv_package_size)
        aDViewHolder.permissionUrlView = rootView.findViewById(R.id.tv_permission_url)
        aDViewHolder.permissionContentView = rootView.findViewById(R.id.tv_permission_content)
        aDViewHolder.privacyUrlView = rootView.findViewById(R.id.tv_privacy_url)
        aDViewHolder.versionView = rootView.findViewById(R.id.tv_version)

        val viewBinder: GMViewBinder = GMViewBinder.Builder(R.layout.listitem_ad_large_pic)
            .titleId(R.id.tv_listitem_ad_title)
            .descriptionTextId(R.id.tv_listitem_ad_desc)
            .sourceId(R.id.tv_listitem_ad_source)
            .mainImageId(R.id.iv_listitem_image)
            .callToActionId(R.id.btn_listitem_creative)
            .logoLayoutId(R.id.tt_ad_logo)
            .iconImageId(R.id.iv_listitem_icon)
            .build()
        aDViewHolder.bindViewBinder(viewBinder)
        bindNativeAd(rootView, aDViewHolder, ad, viewBinder)
        // With a null image URL, the main image view keeps whatever the layout gives it.
        if (ad.getImageUrl() != null) {
            Glide.with(context).load(ad.getImageUrl()).into(aDViewHolder.mainImage!!)
        }
        return rootView
    }

    /**
     * Joins each entry as "key : value" with no separator between entries, in the map's key order.
     * For example, {A=x, B=y} gives "A : xB : y", and a null map gives an empty string.
     */
    private fun formatPermissions(map: Map<String, String>?): String {
        if (map == null) return ""
        val sb = StringBuffer()
        for (key in map.keys) {
            sb.append("$key : ${map[key]}")
        }
        return sb.toString()
    }

    //小图banner
    private fun inflateSmallPic(container: ViewGroup?, ad: GMNativeAdInfo): View {
        // Inflates with a null parent rather than the container argument. This holder gets no
        // setLogoLayout call, though the binder still names the logo layout ID.
        val rootView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_small_pic, null, false)
        val aDViewHolder: SmallPicViewHolder = SmallPicViewHolder()
        aDViewHolder.titleView = rootView.findViewById(R.id.tv_listitem_ad_title)
        aDViewHolder.sourceView = rootView.findViewById(R.id.tv_listitem_ad_source)
        aDViewHolder.descriptionView = rootView.findViewById(R.id.tv_listitem_ad_desc)
        aDViewHolder.mainImage = rootView.findViewById(R.id.iv_listitem_image)
        aDViewHolder.iconImage = rootView.findViewById(R.id.iv_listitem_icon)
        aDViewHolder.dislikeButton = rootView.findViewById(R.id.listitem_dislike)
        aDViewHolder.actionButton = rootView.findViewById(R.id.btn_listitem_creative)

        aDViewHolder.appInfoLayout = rootView.findViewById(R.id.ll_app_info)
        aDViewHolder.appNameView = rootView.findViewById(R.id.tv_app_name)
        aDViewHolder.developerView = rootView.findViewById(R.id.tv_developer)
        aDViewHolder.packageSizeView = rootView.findViewById(R.id.tv_package_size)
        aDViewHolder.permissionUrlView = rootView.findViewById(R.id.tv_permission_url)
        aDViewHolder.permissionContentView = rootView.findViewById(R.id.tv_permission_content)
        aDViewHolder.privacyUrlView = rootView.findViewById(R.id.tv_privacy_url)
        aDViewHolder.versionView = rootView.findViewById(R.id.tv_version)

        val viewBinder: GMViewBinder = GMViewBinder.Builder(R.layout.listitem_ad_small_pic)
            .titleId(R.id.tv_listitem_ad_title)
            .sourceId(R.id.tv_listitem_ad_source)
            .descriptionTextId(R.id.tv_listitem_ad_desc)
            .mainImageId(R.id.iv_listitem_image)
            .logoLayoutId(R.id.tt_ad_logo)
            .callToActionId(R.id.btn_listitem_creative)
            .iconImageId(R.id.iv_listitem_icon)
            .build()
        aDViewHolder.bindViewBinder(viewBinder)
        bindNativeAd(rootView, aDViewHolder, ad, viewBinder)
        if (ad.getImageUrl() != null) {
            Glide.with(context).load(ad.getImageUrl()).into(aDViewHolder.mainImage!!)
        }
        return rootView
    }

    //竖版banner
    private fun inflateVerticalPic(container: ViewGroup?, ad: GMNativeAdInfo): View {
        // Same pattern as the large picture, using the vertical layout and binder.
        val rootView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_vertical_pic, container, false)
        val aDViewHolder: VerticalPicViewHolder = VerticalPicViewHolder()
        aDViewHolder.titleView = rootView.findViewById(R.id.tv_listitem_ad_title)
        aDViewHolder.sourceView = rootView.findViewById(R.id.tv_listitem_ad_source)
        aDViewHolder.descriptionView = rootView.findViewById(R.id.tv_listitem_ad_desc)

        aDViewHolder.mainImage = rootView.findViewById(R.id.iv_listitem_image)
        aDViewHolder.iconImage = rootView.findViewById(R.id.iv_listitem_icon)
        aDViewHolder.dislikeButton = rootView.findViewById(R.id.listitem_dislike)
        aDViewHolder.actionButton = rootView.findViewById(R.id.btn_listitem_creative)
        aDViewHolder.setLogoLayout(rootView.findViewById<RelativeLayout>(R.id.tt_ad_logo))

        aDViewHolder.appInfoLayout = rootView.findViewById(R.id.ll_app_info)
        aDViewHolder.appNameView = rootView.findViewById(R.id.tv_app_name)
        aDViewHolder.developerView = rootView.findViewById(R.id.tv_developer)
        aDViewHolder.packageSizeView = rootView.findViewById(R.id.tv_package_size)
        aDViewHolder.permissionUrlView = rootView.findViewById(R.id.tv_permission_url)
        aDViewHolder.permissionContentView = rootView.findViewById(R.id.tv_permission_content)
        aDViewHolder.privacyUrlView = rootView.findViewById(R.id.tv_privacy_url)
        aDViewHolder.versionView = rootView.findViewById(R.id.tv_version)

        val viewBinder: GMViewBinder = GMViewBinder.Builder(R.layout.listitem_ad_vertical_pic)
            .titleId(R.id.tv_listitem_ad_title)
            .descriptionTextId(R.id.tv_listitem_ad_desc)
            .mainImageId(R.id.iv_listitem_image)
            .iconImageId(R.id.iv_listitem_icon)
            .callToActionId(R.id.btn_listitem_creative)
            .sourceId(R.id.tv_listitem_ad_source)
            .logoLayoutId(R.id.tt_ad_logo)
            .build()
        aDViewHolder.bindViewBinder(viewBinder)
        bindNativeAd(rootView, aDViewHolder, ad, viewBinder)

        if (ad.getImageUrl() != null) {
            Glide.with(context).load(ad.getImageUrl()).into(aDViewHolder.mainImage!!)
        }
        return rootView
    }

    //横版视频图片
    private fun inflateLargeVideo(container: ViewGroup?, ad: GMNativeAdInfo): View? {
        // The whole build sits in try/catch: any exception is printed and rootView is still
        // returned. If binding throws after inflation, a partly bound view comes back; if
        // inflation itself throws, null comes back.
        var rootView: View? = null
        try {
            rootView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_video, container, false)
            val aDViewHolder: LargeVideoViewHolder = LargeVideoViewHolder()
            aDViewHolder.titleView = rootView.findViewById(R.id.tv_listitem_ad_title)
            aDViewHolder.descriptionView = rootView.findViewById(R.id.tv_listitem_ad_desc)
            aDViewHolder.sourceView = rootView.findViewById(R.id.tv_listitem_ad_source)
            // The media view is a FrameLayout rather than an ImageView, and no Glide load follows,
            // since the binder's media view ID hands that area to the SDK.
            aDViewHolder.mediaView = rootView.findViewById(R.id.iv_listitem_video)
            aDViewHolder.iconImage = rootView.findViewById(R.id.iv_listitem_icon)
            aDViewHolder.dislikeButton = rootView.findViewById(R.id.listitem_dislike)
            aDViewHolder.actionButton = rootView.findViewById(R.id.btn_listitem_creative)
            aDViewHolder.setLogoLayout(rootView.findViewById<RelativeLayout>(R.id.tt_ad_logo))

            aDViewHolder.appInfoLayout = rootView.findViewById(R.id.ll_app_info)
            aDViewHolder.appNameView = rootView.findViewById(R.id.tv_app_name)
            aDViewHolder.developerView = rootView.findViewById(R.id.tv_developer)
            aDViewHolder.packageSizeView = rootView.findViewById(R.id.tv_package_size)
            aDViewHolder.permissionUrlView = rootView.findViewById(R.id.tv_permission_url)
            aDViewHolder.permissionContentView = rootView.findViewById(R.id.tv_permission_content)
            aDViewHolder.privacyUrlView = rootView.findViewById(R.id.tv_privacy_url)
            aDViewHolder.versionView = rootView.findViewById(R.id.tv_version)

            val viewBinder: GMViewBinder = GMViewBinder.Builder(R.layout.listitem_ad_large_video)
                .titleId(R.id.tv_listitem_ad_title)
                .sourceId(R.id.tv_listitem_ad_source)
                .descriptionTextId(R.id.tv_listitem_ad_desc)
                .mediaViewIdId(R.id.iv_listitem_video)
                .callToActionId(R.id.btn_listitem_creative)
                .logoLayoutId(R.id.tt_ad_logo)
                .iconImageId(R.id.iv_listitem_icon)
                .build()
            aDViewHolder.bindViewBinder(viewBinder)
            bindNativeAd(rootView, aDViewHolder, ad, viewBinder)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return rootView
    }

    /**
     * appInfoLayout must exist in every layout, since both branches dereference it. When app info
     * is present, all seven detail views must exist too.
     */
    private fun bindAppInfo(ad: GMNativeAdInfo, viewHolder: AdViewHolder?) {
        if (viewHolder == null) return
        val appInfo = ad.getNativeAdAppInfo()
        if (appInfo != null) {
            viewHolder.appInfoLayout!!.visibility = View.VISIBLE
            viewHolder.appNameView!!.text = "应用名称：" + appInfo.getAppName()
            viewHolder.developerView!!.text = "开发者：" + appInfo.getAuthorName()
            // The raw byte count is appended with no unit conversion; for example, 1048576 is
            // shown as that number.
            viewHolder.packageSizeView!!.text = "包大小：" + appInfo.getPackageSizeBytes()
            viewHolder.permissionUrlView!!.text = "权限url:" + appInfo.getPermissionsUrl()
            viewHolder.privacyUrlView!!.text = "隐私url：" + appInfo.getPrivacyAgreement()
            viewHolder.versionView!!.text = "版本号：" + appInfo.getVersionName()
            viewHolder.permissionContentView!!.text = "权限内容:" + formatPermissions(appInfo.getPermissionsMap())
        } else {
            viewHolder.appInfoLayout!!.visibility = View.GONE
        }
    }

    /**
     * Holds the views found by ID in one inflated layout. A field stays null when its layout lacks
     * the ID, which the later !! uses turn into a crash.
     */
    private open class AdViewHolder {
        var iconImage: ImageView? = null
        var dislikeButton: ImageView? = null
        var actionButton: Button? = null
        var titleView: TextView? = null
        var descriptionView: TextView? = null
        var sourceView: TextView? = null

        var appInfoLayout: LinearLayout? = null
        var appNameView: TextView? = null
        var developerView: TextView? = null
        var packageSizeView: TextView? = null
        var permissionUrlView: TextView? = null
        var privacyUrlView: TextView? = null
        var versionView: TextView? = null
        var permissionContentView: TextView? = null
        fun setLogoLayout(logoLayout: RelativeLayout?) {}
        fun bindViewBinder(viewBinder: GMViewBinder) {}
    }

    /**
     * The subclasses exist so that bindNativeAd can tell by type which image or media views to add
     * as click areas.
     */
    private class LargePicViewHolder : AdViewHolder() {
        var mainImage: ImageView? = null
    }

    private class SmallPicViewHolder : AdViewHolder() {
        var mainImage: ImageView? = null
    }

    private class VerticalPicViewHolder : AdViewHolder() {
        var mainImage: ImageView? = null
    }

    private class GroupPicViewHolder : AdViewHolder() {
        var image1: ImageView? = null
        var image2: ImageView? = null
        var image3: ImageView? = null
    }

    private class LargeVideoViewHolder : AdViewHolder() {
        var mediaView: FrameLayout? = null
    }

    /**
     * Creates a new controller on every call, passing the stored activity, the load callback and
     * both listeners, so createListeners must have run first. In onAdLoaded, visible is set before
     * refreshBanner, because showBanner returns early while visible is false.
     */
    fun loadBanner() {
        bannerController = BannerAdController(activity, object : GMBannerAdLoadCallback {
            override fun onAdLoaded() {
                visible = true
                refreshBanner(this@BannerAdManager)
                bannerController?.notifyLoaded()
            }
            // On failure, the slot is emptied, and the controller is kept so that notifyFailed can
            // be called on it.
            override fun onAdFailedToLoad(adError: AdError) {
                visible = false
                container?.removeAllViews()
                bannerController?.notifyFailed()
            }
        }, bannerListener, nativeListener!!)
        // The load configuration comes from AdConfig each time a load starts.
        bannerController?.load(AdConfig.AdConfigInstance.config())
    }

    /**
     * Clears the container before checking the ad. If the banner exists but is not ready, the
     * method returns with the container left empty. A null bannerAd leaves bannerView null, so
     * nothing is added.
     */
    private fun showBanner() {
        if (!visible || bannerController == null) return
        container?.removeAllViews()
        var bannerView: View? = null
        bannerController?.bannerAd?.let {
            if (!it.isReady) {
                return
            }
            bannerView = it.bannerView
        }
        bannerView?.let {
            container?.addView(it)
        }
    }

    /**
     * Creates both listeners on the singleton, replacing any earlier ones; loadBanner passes them
     * to the controller.
     */
    fun createListeners() {
        bannerListener = object : GMBannerAdListener {
            override fun onAdClicked() {
            }

            // Clearing visible on show means that a later refreshBanner call does nothing until
            // the next successful load sets it again.
            override fun onAdShow() {
                visible = false
                bannerController?.notifyShown()
            }

            override fun onAdShowFail(adError: AdError) {
                visible = false
            }

            // Closing empties the slot and destroys the banner ad, while the controller object
            // itself stays assigned.
            override fun onAdClosed() {
                container?.removeAllViews()
                bannerController?.bannerAd?.destroy()
            }

            override fun onAdOpened() {
            }

            override fun onAdLeftApplication() {
            }
        }
        nativeListener = object : GMNativeToBannerListener {
            // The SDK calls this to get a view for a native ad; it goes through createNativeView
            // to inflateView, whose null result means no layout matched the image mode.
            override fun getGMBannerViewFromNativeAd(ad: GMNativeAdInfo): View? = createNativeView(this@BannerAdManager, ad)
        }
    }
}
