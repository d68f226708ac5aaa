/*
 * Wraps a RecyclerView, a loader and an empty-state text in one inflated layout, and lets callers
 * switch between them, choose a layout mode and add spacing decorations. Data goes through
 * ItemRecyclerAdapter, so each row is drawn by the Widget inside that item's layout. Each to*
 * method installs a new layout manager, and some of them also add decorations, so calling one
 * again adds its decorations a second time.
 */
package ru.velnevan.app.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import ru.velnevan.app.R
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setHtmlText
import ru.velnevan.app.utils.recycler_view_decorations.MarginAroundHorizontalListDecoration
import ru.velnevan.app.utils.recycler_view_decorations.MarginBetweenHorizontalListDecoration
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class ListWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private var itemRecyclerAdapter: ItemRecyclerAdapter
    private val items: RecyclerView
    private val progressView: LoaderDrView
    private val emptyView: TranslatableTextDrView

    init {
        inflate(context, R.layout.w_list, this)
        items = findViewById(R.id.items)
        progressView = findViewById(R.id.progress)
        emptyView = findViewById(R.id.empty)

        itemRecyclerAdapter = ItemRecyclerAdapter()
        items.adapter = itemRecyclerAdapter
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun setDataHideProgress(list: List<WidgetItem>) {
        setData(list)
        setProgress(false)
    }

    fun setData(list: List<WidgetItem>) {
        items.removeAllViews()
        itemRecyclerAdapter.updateItems(list)
        // The empty text and the list get opposite conditions, so an empty list shows only the
        // message and any item shows only the list.
        emptyView.goneIf(list.size > 0)
        items.goneIf(list.isEmpty())
    }

    fun remove(widgetItem: WidgetItem) {
        itemRecyclerAdapter.removeItem(widgetItem)
    }

    fun addItemDecoration(decor: RecyclerView.ItemDecoration) {
        items.addItemDecoration(decor)
    }

    fun getAll(): List<WidgetItem> {
        return itemRecyclerAdapter.getAll()
    }

    /**
     * Leaves the list alone, unlike setProgressAndItems, which also hides the list while loading.
     */
    fun setProgress(progress: Boolean) = progressView.goneIf(!progress)

    fun setProgressAndItems(progress: Boolean) {
        items.goneIf(progress)
        progressView.goneIf(!progress)
    }

    fun emptyItemsMessage(text: String) {
        emptyView.setHtmlText(text)
    }

    fun addDecoration(decor: RecyclerView.ItemDecoration) {
        items.addItemDecoration(decor)
    }

    val rv: RecyclerView
        get() = items

    fun toHorizontal() {
        val layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        items.layoutManager = layoutManager
        // Snaps so that one item settles in view after a fling; attaching a second snap helper to
        // the same RecyclerView throws, so call this only once.
        PagerSnapHelper().attachToRecyclerView(items)
        addItemDecoration(MarginAroundHorizontalListDecoration(8.dp(context)))
    }

    fun toHorizontalCard() {
        val layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        items.layoutManager = layoutManager
        addItemDecoration(MarginBetweenHorizontalListDecoration(16.dp(context)))
        addItemDecoration(MarginAroundHorizontalListDecoration(16.dp(context)))
    }

    fun toGrid(value: Int) {
        // value is the span count, which is the number of columns in a vertical grid.
        val gridLayoutManager = GridLayoutManager(context, value)
        items.layoutManager = gridLayoutManager
    }

    fun toDialogSettings() {
        // Items flow in rows, wrap when a row is full and line up at the end edge, with overscroll
        // turned off.
        val flexboxLayoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        flexboxLayoutManager.alignItems = AlignItems.FLEX_END
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_END
        items.layoutManager = flexboxLayoutManager
        items.overScrollMode = OVER_SCROLL_NEVER
    }

    fun showSwipeAnimation(value: Boolean) {
        items.scheduleLayoutAnimation()
        // true passes the list as the view to hide, and false passes it as the view to show; both
        // durations are 150.
        val gone = if (value) listOf(items) else emptyList()
        val show = if (value) emptyList() else listOf(items)
        goneAndShowAnimation(gone, show, 150, 150)
    }

    fun showAnimation(value: Boolean) {
        items.scheduleLayoutAnimation()
        // Swaps the list and the loader: true hides the list and shows the loader, and false does
        // the reverse.
        val gone = listOf(if (value) items else progressView)
        val show = listOf(if (value) progressView else items)
        goneAndShowAnimation(gone, show, 150, 150)
    }
}
