/*
 * Shows a privacy-policy dialog whose text links the privacy policy title, in the primary color,
 * to the default web page. Each button dismisses the dialog first and only then reports the choice
 * to the optional Callback.
 */
package com.galsato.qrcode.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galsato.qrcode.R
import com.galsato.qrcode.ui.NormalWebActivity
import com.galsato.qrcode.util.LinkTextUtils

class PrivacyPolicyDialog(context: Context) : Dialog(context) {

    /**
     * Null until setCallback is called, so a tap before that only dismisses the dialog.
     */
    private var callback: Callback? = null

    init {
        setContentView(R.layout.dialog_privacy_policy)
        val textView = findViewById<TextView>(R.id.privacy_policy_content)
        val btnAgree = findViewById<Button>(R.id.action_agree)
        val btnRefuse = findViewById<Button>(R.id.action_refuse)

        val privacyPolicyText = context.getString(R.string.privacy_policy_title)
        // The click handler uses the dialog's own context to open the page.
        val linkSpan = LinkTextUtils.LinkSpan(privacyPolicyText, ContextCompat.getColor(context, R.color.colorPrimary)) {
            NormalWebActivity.startWithDefaultUrl(getContext())
        }
        LinkTextUtils.applyLinks(textView, textView.text.toString(), linkSpan)
        btnAgree.setOnClickListener {
            dismiss()
            callback?.onAgree()
        }
        btnRefuse.setOnClickListener {
            dismiss()
            callback?.onCancel()
        }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    interface Callback {
        fun onAgree()
        fun onCancel()
    }
}
