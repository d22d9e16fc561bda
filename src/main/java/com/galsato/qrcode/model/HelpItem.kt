/*
 * Builds the help screen's question and answer pairs from string resources. getItems resolves
 * every string through AppContext.instance at call time, so the application context must be set up
 * first, and a language change shows only in lists built after it. Each call returns a fresh
 * ArrayList of ten pairs in a fixed order, which callers may change freely.
 */
package com.galsato.qrcode.model

import com.galsato.qrcode.R
import com.galsato.qrcode.app.AppContext

class HelpItem(val question: String, val answer: String) {
    companion object {
        fun getItems() : ArrayList<HelpItem> {
            // A string missing in the current language falls back to the default resources.
            val context = AppContext.instance
            val items: ArrayList<HelpItem> = ArrayList()

            var question = context.getString(R.string.barcode)
            var answer = context.getString(R.string.barcode_description)

            // Each pair is added right after its two strings are read, so the list order is the
            // order of these blocks.
            items.add(HelpItem(question, answer))

            question = context.getString(R.string.qrcode)
            answer = context.getString(R.string.qrcode_description)

            items.add(HelpItem(question, answer))

            question = context.getString(R.string.vcard)
            answer = context.getString(R.string.vcard_description)

            items.add(HelpItem(question, answer))

            question = context.getString(R.string.wifi)
            answer = context.getString(R.string.wifi_description)

            items.add(HelpItem(question, answer))

            question = context.getString(R.string.message)
            answer = context.getString(R.string.message_description)

            items.add(HelpItem(question, answer))

            question = context.getString(R.string.mobile_number)
            answer = context.getString(R.string.mobile_number_description)

            items.add(HelpItem(question, answer))


            question = context.getString(R.string.appstore)
            answer = context.getString(R.string.appstore_description)

            items.add(HelpItem(question, answer))

            question = context.getString(R.string.about_batch_make)
            answer = context.getString(R.string.batch_make_description)

            items.add(HelpItem(question, answer))

            question = context.getString(R.string.about_vip)
            answer = context.getString(R.string.about_vip_description)

            items.add(HelpItem(question, answer))

            question = context.getString(R.string.more_function)
            answer = context.getString(R.string.more_function_description)

            items.add(HelpItem(question, answer))

            return items
        }
    }
}
