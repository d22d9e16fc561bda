package com.galsato.qrcode.model

import android.content.Context

class SettingItem(val identifier: String?, val style: Int, val title: String?, val description: String?, val subtitle: String?, var iconResId: Int) {
    companion object {
        fun getSettingItems(context: Context): List<SettingItem> {
            // keys and images are parallel arrays: images[i] is the icon for keys[i], so both must
            // keep the same order and length.
            val keys = arrayOf("share", "usage_help", "recommend_to_friends", "restore_settings", "setting_encourage_us", "setting_feedback", "privacy_policy", "setting_about")
            val images = arrayOf("ic_shared", "ic_usage_help", "ic_recommend_friend", "ic_setting_clear", "ic_thumbsup", "ic_feedback_comment", "ic_privacy_agreement", "ic_info")

            val items = ArrayList<SettingItem>()
            for (i in keys.indices) {
                val key = keys[i]
                val image = images[i]
                // getIdentifier returns 0 when no string resource has this name, and getString(0)
                // then throws.
                val stringId = context.resources.getIdentifier(key, "string", context.packageName)
                val imageId = context.resources.getIdentifier(image, "mipmap", context.packageName)

                val subtitle = if("language" == key) LocaleConfig.getLocaleTitle(context) else ""

                // Through the secondary constructors this text ends up in description with subtitle as
                // subtitle, and title stays "".
                val item = SettingItem(key, context.getString(stringId), subtitle)
                // Set afterwards because every secondary constructor passes 0 as the icon.
                item.iconResId = imageId
                items.add(item)
            }
            return items
        }
    }

    // style and image are ignored; the item always starts with style 0, an empty third field and no icon
    constructor(
        identifier: String,
        style: Int,
        title: String,
        subtitle: String,
        image: Int
    ): this(identifier, 0, "", title, subtitle, 0)

    /**
     * The image argument is dropped as well; icons must be assigned through iconResId.
     */
    constructor(
        identifier: String,
        title: String,
        subtitle: String,
        image: Int = 0
    ): this(identifier, 0, title, subtitle, 0)

}
