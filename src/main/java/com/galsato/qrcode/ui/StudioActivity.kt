/*
 * Lists saved products in a swipeable list where each row can be deleted or opened. initView loads
 * the records with Product.query, hands mData to ProductAdapter and wires a right-swipe delete
 * item. Deleting calls remove on the product, drops it from mData and refreshes; updateEmptyState
 * then swaps between the list and the empty view based on the adapter count. Tapping a row sends
 * scan records to ScanResultActivity and all other records to BarcodeShowActivity.
 */
package com.galsato.qrcode.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.galsato.qrcode.R
import com.galsato.qrcode.decoration.DividerDecoration
import com.galsato.qrcode.model.Product
import com.galsato.qrcode.model.barcode.BarcodeParser
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.ui.adapter.ProductAdapter
import com.galsato.qrcode.ui.barcode.BaseBarcodeActivity
import com.galsato.qrcode.ui.barcode.BarcodeShowActivity
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class StudioActivity : BaseActivity(), ProductAdapter.OnProductClickListener {

	var mData = ArrayList<Product>()
	/**
	 * Adds one delete item to the right menu of every row, 90dp wide converted to pixels for this
	 * screen and as tall as the row.
	 */
	private val swipeMenuCreator = SwipeMenuCreator { swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, viewType: Int ->
		val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			90f, resources.displayMetrics).toInt()
		val deleteItem = SwipeMenuItem(this)
		deleteItem.setBackground(R.drawable.selector_red)
		deleteItem.setText(getString(R.string.delete))
		deleteItem.setTextColor(Color.WHITE)
		deleteItem.setWidth(width)
		deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
		swipeRightMenu.addMenuItem(deleteItem)
	}

	/**
	 * position indexes mData, so mData must stay in the same order as the adapter rows.
	 */
	private val onItemMenuClickListener = OnItemMenuClickListener { menuBridge: SwipeMenuBridge, position: Int ->
		menuBridge.closeMenu() // 关闭被点击的菜单。
		val product = mData.get(position)
		// The record's remove runs before mData loses the row, while position still points at it.
		product.remove()
		mData.removeAt(position)
		productRecyclerAdapter.notifyDataSetChanged()
		updateEmptyState()
	}

	lateinit var emptyView: RelativeLayout
	lateinit var mRecyclerView: SwipeRecyclerView
	lateinit var productRecyclerAdapter: ProductAdapter

	private fun initView() {
		tv_title.setText(R.string.studio)
		emptyView = findViewById(R.id.emptyView)
		mRecyclerView = findViewById(R.id.recycler_view)
		val linearLayoutManager = LinearLayoutManager(this)
		linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
		mRecyclerView.layoutManager = linearLayoutManager
		val itemDecoration = DividerDecoration(this, LinearLayoutManager.VERTICAL,
			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics).toInt(),
			ContextCompat.getColor(this, R.color.AccentDividerLight))
		mRecyclerView.addItemDecoration(itemDecoration)
		mRecyclerView.setOnItemMenuClickListener(onItemMenuClickListener)
		mRecyclerView.setSwipeMenuCreator(swipeMenuCreator)

		// Product.prepare runs before the first query, and the results fill mData before the
		// adapter is built from it.
		Product.prepare()
		mData.addAll(Product.query(100, 0))

		productRecyclerAdapter = ProductAdapter(mRecyclerView, mData)
		productRecyclerAdapter.setListener(this)
		mRecyclerView.setAdapter(productRecyclerAdapter)

		// Picks the initial view for an empty or non-empty list; the delete handler calls it again
		// after each removal.
		updateEmptyState()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		initView()
	}

	override val layoutResId: Int get() {
		return R.layout.content_studio
	}

	/**
	 * With no rows the empty view shows and the list turns INVISIBLE, which keeps its layout
	 * space; otherwise the empty view is GONE.
	 */
	fun updateEmptyState() {
		if (productRecyclerAdapter.itemCount == 0) {
			emptyView.setVisibility(View.VISIBLE)
			mRecyclerView.setVisibility(View.INVISIBLE)
		}else {
			emptyView.setVisibility(View.GONE)
			mRecyclerView.setVisibility(View.VISIBLE)
		}
	}

	override fun onItemClick(view: View, position: Int) {
		val product = mData[position]
		var intent: Intent? = null
		// Scan records keep all codes in one string, each ending in a newline. For example,
		// "A\nB\n" becomes ["A", "B"] for ScanResultActivity.
		if (product.scheme == BarcodeType.SCAN.rawValue()) {
			// An empty content string yields one empty code: "" stays "" after trimEnd and split
			// returns [""].
			val codes = product.content.trimEnd('\n').split("\n")
			intent = Intent(this, ScanResultActivity::class.java)
			intent.putExtra("codes", ArrayList<String>(codes))
		}else {
			val barcode = BarcodeParser.parse(product.content)
			// A one-dimensional barcode is bare text; only the saved scheme tells it apart.
			if (product.scheme == BarcodeType.BARCODE.rawValue()) barcode.barcodeType = BarcodeType.BARCODE
			intent = Intent(this, BarcodeShowActivity::class.java)
			intent.putExtra(BaseBarcodeActivity.BARCODE_KEY, barcode)
			intent.putExtra(BaseBarcodeActivity.BARCODE_CODE_KEY, barcode.encode())
		}
		startActivity(intent)
	}
}
