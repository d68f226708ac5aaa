/*
 * Displays one analysis with its title, time, price and add and remove basket buttons. setData
 * fills the text views from an AnalysisPresModel and wires clicks to the model's callbacks.
 * updateButtonStatus gives the two basket buttons opposite goneIf flags, so they switch in step
 * with each other.
 */
package ru.velnevan.app.widgets.analyzes.analysis

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.TranslatableTextDrView

class AnalysisWidget(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs),
    Widget {
    private val tvTitle: TranslatableTextDrView
    private val tvTimeToDone: TranslatableTextDrView
    private val price: TranslatableTextDrView
    private val tvDeleteBasket: TranslatableTextDrView
    private val tvAddBasket: TranslatableTextDrView

    init {
        inflate(context, R.layout.w_analysis_item, this)
        tvTitle = findViewById(R.id.tvTitle)
        tvTimeToDone = findViewById(R.id.tvTimeToDone)
        price = findViewById(R.id.price)
        tvDeleteBasket = findViewById(R.id.tvDeleteBasket)
        tvAddBasket = findViewById(R.id.tvAddBasket)

    }

    /**
     * Any other ItemData fails the cast with a ClassCastException. Listeners are replaced on every
     * call, so a reused view always acts on the last item bound to it.
     */
    override fun setData(item: ItemData) {
        item as AnalysisPresModel
        tvTitle.setText(item.name)
        tvTimeToDone.setText(item.timeToDone)
        price.setText(item.price)
        updateButtonStatus(item.isAdd)

        // The buttons switch right after the callback without changing item.isAdd, so a later
        // setData with the same model shows isAdd's value again.
        tvDeleteBasket.setOnClickListener {
            item.deleteClick(item.id)
            updateButtonStatus(false)
        }

        tvAddBasket.setOnClickListener {
            item.onAddClick(item.id)
            updateButtonStatus(true)
        }

        setOnClickListener { item.onClick(item.id, item.name) }
    }

    private fun updateButtonStatus(isAdded: Boolean) {
        goneIf(tvDeleteBasket, !isAdded)
        goneIf(tvAddBasket, isAdded)
    }
}
