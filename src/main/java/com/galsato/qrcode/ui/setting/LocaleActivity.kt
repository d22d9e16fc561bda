/*
 * Lets the user pick the app language from a list. initViews, run from onCreate after
 * setContentView, fills the list from LocaleItem.loadLocales and preselects the entry matching the
 * saved language, while each row tap only moves the adapter's selection. Only the confirm menu
 * item saves the choice, sets the changed flag and restarts the home screen in a fresh task.
 */
package com.galsato.qrcode.ui.setting

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.model.LocaleConfig as LocaleItem
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.ui.BaseActivity
import com.galsato.qrcode.ui.DrawerHomeActivity
import com.galsato.qrcode.ui.adapter.FolderAdapter as LocaleAdapter
import com.galsato.qrcode.decoration.DividerDecoration

class LocaleActivity : BaseActivity(), LocaleAdapter.OnFolderClickListener{

    companion object {
        private const val TAG = "LocaleActivity"
    }


    private lateinit var adapter: LocaleAdapter
    private lateinit var recyclerView: RecyclerView

    override fun initViews() {
        super.initViews()
        toolbar.inflateMenu(R.menu.menu_confirm)
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick)
        tv_title.setText(R.string.label_language)

        recyclerView = findViewById(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        // Converts 1dp to pixels for the divider thickness; at a density of 3.0 this gives 3 px,
        // and toInt drops any fraction.
        val verticalDividerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics).toInt()
        val verticalDividerColor = ContextCompat.getColor(this, R.color.cell_divider_color)
        recyclerView.addItemDecoration(DividerDecoration(this, LinearLayoutManager.VERTICAL, verticalDividerWidth, verticalDividerColor))
        val data: List<LocaleItem> = LocaleItem.loadLocales(this)

        adapter = LocaleAdapter(recyclerView, data).apply {
            setListener(this@LocaleActivity)
        }
        recyclerView.adapter = adapter

        // Normalizes the stored language so it compares with each item's locale in the same form;
        // if no item matches, nothing is preselected.
        val locale = LocaleItem.normalize(AppSettings.getString(LocaleItem.LANGUAGE))
        val count = adapter.itemCount
        for (index in 0 until count) {
            // The index stays below itemCount, so getItem is expected to return an item here.
            val item = adapter.getItem(index)!!
            if (locale == item.locale) {
                adapter.setSelectedPosition(index)
                // Stops at the first match, so if two rows share a locale the earlier one is
                // selected.
                break
            }
        }

    }

    private fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        if (id == R.id.menu_confirm) {
            val item = adapter.selectedItem
            // With nothing selected, confirm saves nothing and restarts nothing, yet the click is
            // still consumed.
            if (item != null) {
                item.saveLanguage()
                LocaleItem.isLanguageChanged = true

                val intent = Intent(this, DrawerHomeActivity::class.java)

                // CLEAR_TASK with NEW_TASK finishes every screen of the task, this one included,
                // so they reopen with the new locale.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
        // Returning true marks every menu click as handled, whether or not it was confirm.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locale)
        initViews()
    }

    override fun onItemClick(view: View, position: Int) {
        adapter.setSelectedPosition(position)
    }
}
