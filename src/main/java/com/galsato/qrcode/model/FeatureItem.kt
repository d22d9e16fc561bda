/*
 * Defines the fixed set of features offered, each as an identifier, a title and an icon name.
 */
package com.galsato.qrcode.model

class FeatureItem(val identifier: String, val title: String, val icon: String) {

    companion object {
        /**
         * Builds a new mutable list on every call with twelve entries in display order. Identifier
         * and title differ for http, sms and batch maker, so callers must match on identifier,
         * never on title.
         */
        fun getAll() : List<FeatureItem> {
            val list: MutableList<FeatureItem> = ArrayList()
            var item = FeatureItem("barcode", "barcode", "ic_barcode")
            list.add(item)
            item = FeatureItem("text", "text", "ic_text")
            list.add(item)
            item = FeatureItem("scan", "scan", "ic_scan")
            list.add(item)
            item = FeatureItem("http", "internet", "ic_internet_link")
            list.add(item)
            item = FeatureItem("telephone", "telephone", "ic_telephone")
            list.add(item)
            item = FeatureItem("sms", "message", "ic_message")
            list.add(item)
            item = FeatureItem("email", "email", "ic_email_annex")
            list.add(item)
            item = FeatureItem("wifi", "wifi", "ic_internet_wifi")
            list.add(item)
            item = FeatureItem("vcard", "vcard", "ic_vcard")
            list.add(item)
            item = FeatureItem("market", "market", "ic_appstore")
            list.add(item)
            item = FeatureItem("batch maker", "batch_maker", "ic_batch_maker")
            list.add(item)
            item = FeatureItem("studio", "studio", "ic_studio")
            list.add(item)
            return list
        }
    }
}
