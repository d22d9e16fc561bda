/*
 * Lists the available locales with a single selection and preselects the locale saved in
 * AppSettings. On the apply action it saves the selected locale and restarts HomeActivity in a
 * fresh task. Item clicks only move the selection, so nothing is saved until apply.
 */
package com.galsato.qrcode.ui

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.decoration.DividerDecoration
import com.galsato.qrcode.model.LocaleConfig
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.ui.adapter.FolderAdapter

class LocaleActivity : BaseActivity(), FolderAdapter.OnFolderClickListener {
    override val layoutResId: Int
        get() = R.layout.activity_locale
    private lateinit var recyclerView: RecyclerView
    private lateinit var localeAdapter: FolderAdapter

    private fun setupViews() {

        toolbar.inflateMenu(R.menu.menu_locale)
        toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                // Apply does nothing when no item is selected. The flags clear the existing task
                // so that HomeActivity starts anew, and LocaleConfig.isLanguageChanged is set
                // before that restart.
                R.id.action_apply -> {
                    val selectedItem = localeAdapter.selectedItem
                    if (selectedItem != null) {
                        selectedItem.saveLanguage()
                        LocaleConfig.isLanguageChanged = true
                        val homeIntent = Intent(this, HomeActivity::class.java)
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(homeIntent)
                    }
                }
            }
            true
        }
        tv_title.setText(R.string.menu_title_language)
        recyclerView = findViewById(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(RecyclerView.VERTICAL)
        recyclerView.layoutManager = layoutManager
        // The divider is 1dp converted to pixels, so at a density of 3.0 it is 3px.
        val decoration = DividerDecoration(this, RecyclerView.VERTICAL, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics).toInt(), ContextCompat.getColor(this, R.color.md_grey_300))
        recyclerView.addItemDecoration(decoration)
        val localeList = LocaleConfig.loadLocales(this)
        localeAdapter = FolderAdapter(recyclerView, localeList)
        localeAdapter.setListener(this)
        recyclerView.adapter = localeAdapter
        val defaultLanguage = AppSettings.getString(LocaleConfig.LANGUAGE)
        val count = localeAdapter.itemCount
        if (count > 0) {
            var i = 0
            // Scans the items from index 0 and selects the first whose locale equals the saved
            // language; if none match, no item is preselected. The !! assumes getItem is non-null
            // for every index below itemCount.
            do {
                val config = localeAdapter.getItem(i)
                if (defaultLanguage == config!!.locale) {
                    localeAdapter.setSelectedPosition(i)
                    break
                }
            } while (++i < count)
        }
    }

    /**
     * This only moves the highlight; the choice takes effect when the apply action is used.
     */
    override fun onItemClick(view: View, position: Int) {
        localeAdapter.setSelectedPosition(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }
}
