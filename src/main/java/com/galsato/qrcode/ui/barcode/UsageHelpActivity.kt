/*
 * Help screen that lists the help entries in a vertical RecyclerView with a thin divider line
 * between rows. initViews sets the title, the layout manager, the divider and the adapter, and has
 * no other state or interaction.
 */
package com.galsato.qrcode.ui.barcode

import android.os.Bundle
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.decoration.DividerDecoration
import com.galsato.qrcode.model.HelpItem
import com.galsato.qrcode.ui.BaseActivity
import com.galsato.qrcode.ui.adapter.HelpAdapter

/**
 * 使用帮助页面
 */
class UsageHelpActivity: BaseActivity() {

    lateinit var mRecyclerView: RecyclerView
    lateinit var dataAdapter: HelpAdapter
    /**
     * Built when the activity is constructed, so it already exists when initViews creates the
     * adapter.
     */
    private val items = HelpItem.getItems()

    override fun initViews() {
        super.initViews()
        tv_title.setText(R.string.activity_help)
        mRecyclerView =  findViewById(R.id.recycler_view)
        val layoutManager  = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = layoutManager

        // Converts 1 dp to pixels and truncates: density 3.0 gives 3 px and density 1.5 gives 1
        // px.
        val divider = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f,
				resources.displayMetrics).toInt()
        val dividerDecoration = DividerDecoration(this,
                LinearLayoutManager.VERTICAL, divider, ContextCompat.getColor(this, R.color.divider))
        mRecyclerView.addItemDecoration(dividerDecoration)

        // The adapter receives the list built once by HelpItem.getItems() when the activity is
        // constructed.
        dataAdapter = HelpAdapter(mRecyclerView, items)
        mRecyclerView.adapter = dataAdapter
    }

    override val layoutResId: Int get() {
        return R.layout.activity_help
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
