/*
 * Hosts a RecyclerView of stories. The layout is inflated first and the list view is looked up; a
 * second init block then attaches an ItemRecyclerAdapter and an 8dp margin decoration. setData
 * wraps each StoryPresModel in a StoryItem and passes the new list to the adapter.
 */
package ru.velnevan.app.widgets.sign_up.layout_widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.ItemRecyclerAdapter
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.ui.main.sign_up.StoryData
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.recycler_view_decorations.MarginAroundHorizontalListDecoration
import ru.velnevan.app.widgets.sign_up.item_widget.StoryItem

class StoryWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), Widget {

    init {
        inflate(context, R.layout.w_story, this)
    }

    private var items: RecyclerView = findViewById(R.id.items)

    private var itemRecyclerAdapter = ItemRecyclerAdapter()
    /**
     * This block has to stay below the items and itemRecyclerAdapter declarations: initialization
     * follows declaration order, so placed earlier it would read properties that are not yet set.
     */
    init {
        items.apply {
            adapter = itemRecyclerAdapter
            // The decoration is added once, at construction, so repeated setData calls do not
            // stack margins.
            addItemDecoration(MarginAroundHorizontalListDecoration(8.dp(context)))
        }
    }

    override fun setData(item: ItemData) {
        item as StoryData

        // A new list is built on every call; an empty story list gives the adapter an empty list.
        val itemStory: MutableList<WidgetItem> = mutableListOf()
        item.list.forEach {
            itemStory.add(StoryItem(it))
        }
        itemRecyclerAdapter.updateItems(itemStory)
    }
}
