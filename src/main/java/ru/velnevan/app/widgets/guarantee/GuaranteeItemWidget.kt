/*
 * Renders one guarantee card. init inflates w_guarantee_item and caches its views. setData then
 * casts the item to GuaranteePresModel, shows its description, and wires the card's click to the
 * model's onClick, passing the model itself.
 */
package ru.velnevan.app.widgets.guarantee

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.views.TranslatableTextDrView

class GuaranteeItemWidget @JvmOverloads constructor(
        context: Context, attrs: AttributeSet
) : LinearLayout(context, attrs), Widget {

    private lateinit var tvTitle: TranslatableTextDrView
    private lateinit var llCard: LinearLayout
    private lateinit var tvDescription: TranslatableTextDrView

    init {
        inflate(context, R.layout.w_guarantee_item, this)
        tvTitle = findViewById(R.id.tvTitle)
        llCard = findViewById(R.id.llCard)
        tvDescription = findViewById(R.id.tvDescription)
    }

    /**
     * Only the description text is set here. Clicks are taken by llCard rather than the whole
     * view, and each call replaces the previous listener.
     */
    override fun setData(item: ItemData) {
        val itemData = item as GuaranteePresModel

        tvDescription.text = itemData.description
        llCard.setOnClickListener { itemData.onClick(item) }
    }
}
