/*
 * Shows a price with an action control. setData fills the price text and sends the control's
 * clicks to the model's callback.
 */
package ru.velnevan.app.widgets.price

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.views.TranslatableTextDrView

class PriceItemWidget(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs),
    Widget {

    /**
     * Init blocks and property initializers run in declaration order. This block must stay above
     * the lookups below, or they would run before inflation.
     */
    init {
        inflate(context, R.layout.w_price_item, this)
    }

    private val tvPrice: TranslatableTextDrView = findViewById(R.id.tvPrice)
    private val bAction: TranslatableTextDrView = findViewById(R.id.bAction)

    override fun setData(item: ItemData) {
        val data = item as PricePresModel

        tvPrice.setText(data.price)

        bAction.setOnClickListener { data.onClick() }
    }
}
