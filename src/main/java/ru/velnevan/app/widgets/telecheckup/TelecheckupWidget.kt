/*
 * Shows telecheckup entries as a horizontal list with a dots indicator bound to the list's
 * RecyclerView. setData casts the item to TelecheckupData, wraps each entry in a one-entry or
 * regular item type, and passes the list to the list widget. It hides the dots when there are
 * fewer than two entries.
 */
package ru.velnevan.app.widgets.telecheckup

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import org.koin.core.component.KoinComponent
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.dots_indicator.DotsIndicator

class TelecheckupWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget, KoinComponent {

  private val rWidget: ListWidget
  private val dotsIndicator: DotsIndicator

  init {
    inflate(context, R.layout.w_telecheckup, this)
    rWidget = findViewById(R.id.rWidget)
    dotsIndicator = findViewById(R.id.dotsIndicator)
    dotsIndicator.setRecyclerView(rWidget.rv)
    rWidget.toHorizontal()
  }

  override fun setData(item: ItemData) {
    val data = item as TelecheckupData

    // A single item is shown with its own layout
    val list = when (data.list.size){
      1 -> data.list.map(::TelechekupItemOne).toMutableList()
      else -> data.list.map(::TelecheckupItem).toMutableList()
    }
    rWidget.setDataHideProgress(list)
    // With zero or one entry there is nothing to page through, so the dots are hidden.
    goneIf(dotsIndicator, data.list.size < 2)
  }
}
