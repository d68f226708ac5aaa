/*
 * Shows a shorter basket row, only name and price, from the same AnalysisBasketPresModel as the
 * full basket widget. Views are found once after inflation, and setData just copies text.
 */
package ru.velnevan.app.widgets.analyzes.analysys_backet_bio

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.widgets.analyzes.analysys_backet.AnalysisBasketPresModel

class AnalysysBacketBioWidget @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?
) : LinearLayout(context, attr), Widget {

    private val tvTitle: TranslatableTextDrView
    private val tvPrice: TranslatableTextDrView

    init {
        inflate(context, R.layout.w_item_analysis_bio, this)

        tvTitle = findViewById(R.id.tvTitle)
        tvPrice = findViewById(R.id.tvPrice)
    }

    /**
     * The model's onClick, onClickDelete and timeToDone are not used here, so this row has no
     * click handling. The cast throws ClassCastException for any other ItemData.
     */
    override fun setData(item: ItemData) {
        item as AnalysisBasketPresModel

        tvTitle.setText(item.name)
        tvPrice.setText(item.price)
    }
}
