/*
 * Shows one basket entry from an AnalysisBasketPresModel: name, time to complete and price, with
 * row and delete clicks. The four views are looked up once in init. setData then copies the
 * strings and sets listeners that pass the model's id back through its callbacks.
 */
package ru.velnevan.app.widgets.analyzes.analysys_backet

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.views.TranslatableTextDrView

class AnalysysBacketWidget @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?
) : LinearLayout(context, attr), Widget {

    private val text: TranslatableTextDrView
    private val tvTimeToDone: TranslatableTextDrView
    private val price: TranslatableTextDrView
    private val tvDelete: TranslatableTextDrView

    init {
        inflate(context, R.layout.w_analysis_basket_item, this)
        text = findViewById(R.id.tvTitle)
        tvTimeToDone = findViewById(R.id.tvTimeToDone)
        price = findViewById(R.id.price)
        tvDelete = findViewById(R.id.tvDelete)
    }

    /**
     * The cast throws ClassCastException for any other ItemData.
     */
    override fun setData(item: ItemData) {
        item as AnalysisBasketPresModel

        text.setText(item.name)
        tvTimeToDone.setText(item.timeToDone)
        price.setText(item.price)

        // Each call replaces the previous listener, so a reused view reports the id of the model
        // bound most recently.
        tvDelete.setOnClickListener { item.onClickDelete(item.id) }
        // Clicking the whole row calls onClick, while tvDelete calls onClickDelete with the same
        // id.
        this.setOnClickListener { item.onClick(item.id) }
    }
}
