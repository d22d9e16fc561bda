/*
 * RecyclerView that swaps its own visibility with an external empty view based on the adapter's
 * item count. One EmptyObserver instance follows whichever adapter is set: setAdapter moves it
 * from the old adapter to the new one and then runs one check immediately. Every data-change
 * callback funnels into onChanged, which shows the empty view and hides the list at zero items,
 * and does the reverse otherwise. setEmptyView only stores the view and adds it to the root view
 * without checking the count. If it is called after setAdapter, the empty view keeps its own
 * visibility until the next data change.
 */
package com.galsato.qrcode.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 支持空View的RecyclerView
 **/
class RecyclerViewForEmpty : RecyclerView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr)

    /**
     * A single instance is kept so the exact observer registered on one adapter can be
     * unregistered from it later.
     */
    private val observer = EmptyObserver()

    private var emptyView: View? = null

    inner class EmptyObserver : AdapterDataObserver() {
        override fun onChanged() {
            // A null adapter counts as not empty, so the list stays visible; an adapter reporting
            // 3 items shows the list, 0 shows the empty view.
            if (adapter != null && adapter!!.itemCount == 0) {
                emptyView?.visibility = View.VISIBLE
                this@RecyclerViewForEmpty.visibility = View.GONE
            } else {
                emptyView?.visibility = View.GONE
                this@RecyclerViewForEmpty.visibility = View.VISIBLE
            }
        }

        /**
         * Range events carry positions but the check only needs the total count, so each forwards
         * to the full recheck.
         */
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            onChanged()
        }
    }

    // 当通过`setAdapter`方法设置RecyclerView的适配器时被调用
    // 此方法用于处理适配器的设置，并确保适配器与当前RecyclerView实例之间的正确关联
    override fun setAdapter(adapter: Adapter<*>?) {
        // Registering after super.setAdapter, then refreshing once, shows the right view even
        // before any data change. The observer leaves the previous adapter first.
        this.adapter?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)  // 调用父类的setAdapter方法，确保适配器的设置与基类行为保持一致

        // 如果适配器不为空，注册观察者以监听适配器数据的变化
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer)  // 通过观察者模式，监听适配器数据的变化
        }

        // 触发一次数据变化回调，根据当前数据刷新空视图的显示状态
        observer.onChanged()
    }

    // 设置空视图并将其添加到根视图
    fun setEmptyView(view: View) {
        // rootView must be a ViewGroup; Android's addView throws if the view already has a parent,
        // so a view already placed in a layout cannot be passed here.
        emptyView = view
        (rootView as ViewGroup).addView(view)
    }
}
