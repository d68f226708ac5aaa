/*
 * Inflates a lab price layout into this LinearLayout and finds its title and price text views
 * once. setData copies a LaboratoryPricePresModel's two nullable strings into them.
 */
package ru.velnevan.app.widgets.analyzes.lab_price

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.views.TranslatableTextDrView

class LabPriceWidget : LinearLayout, Widget {

  private var tvTitle: TranslatableTextDrView
  private var tvPrice: TranslatableTextDrView

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    LayoutInflater.from(context).inflate(R.layout.w_lab_price, this)

    tvTitle = findViewById(R.id.tvTitle)
    tvPrice = findViewById(R.id.tvPrice)
  }

  /**
   * Passing any other ItemData type makes the cast throw ClassCastException.
   */
  override fun setData(item: ItemData) {
    (item as LaboratoryPricePresModel).let {
      tvTitle.setText(it.title)
      tvPrice.setText(it.price)
    }
  }
}
