/*
 * Robolectric tests of three views on a plain Activity. LYPopupView must leave its parent and
 * ignore calls when it has none, and ActionSheet must be showing after show().
 * RecyclerViewForEmpty must switch between its empty view and itself as the adapter's count
 * changes.
 */
package com.galsato.qrcode.view

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewsTest {

    /**
     * setup() creates, starts and resumes the Activity, so dialogs and views get a live Activity.
     * JUnit makes a fresh instance, and so a fresh Activity, for each test.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun popupDismissesOnlyWhileItHasAParent() {
        val popup = LYPopupView(activity)
        // With no parent this has to do nothing. The third call repeats that case after the popup
        // has been removed.
        popup.dismissIfAttached()
        val root = FrameLayout(activity).apply { addView(popup) }
        popup.dismissIfAttached()
        assertEquals(0, root.childCount)
        popup.dismissIfAttached()
    }

    @Test
    fun actionSheetShows() {
        val sheet = ActionSheet(activity)
        sheet.show()
        assertTrue(sheet.isShowing)
    }

    @Test
    fun emptyListShowsItsEmptyViewAndTakesTheSameAdapterAgain() {
        val list = RecyclerViewForEmpty(activity)
        FrameLayout(activity).addView(list)
        val empty = View(activity)
        list.setEmptyView(empty)
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            var count = 0
            override fun getItemCount() = count
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(activity)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        list.adapter = adapter
        // Sets the same adapter again. Registering one observer twice on a RecyclerView adapter
        // throws, so this passes only if the list copes with the repeat, and the notify below must
        // still reach it.
        list.adapter = adapter
        assertEquals(View.VISIBLE, empty.visibility)
        adapter.count = 1
        adapter.notifyDataSetChanged()
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, list.visibility)
    }
}
