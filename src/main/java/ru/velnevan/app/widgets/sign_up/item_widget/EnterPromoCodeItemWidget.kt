/*
 * Inflates the promo-code entry layout into itself. On setData, it makes the whole view clickable
 * so that a tap calls the model's onClick.
 */
package ru.velnevan.app.widgets.sign_up.item_widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.ui.main.sign_up.EnterPromoCodeData

class EnterPromoCodeItemWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    Widget {

    init {
        inflate(context, R.layout.i_enter_promo_code, this)
    }

    override fun setData(item: ItemData) {
        // Any other ItemData makes this cast throw a ClassCastException, so only
        // EnterPromoCodeData may be bound here.
        item as EnterPromoCodeData

        setOnClickListener {
            item.onClick()
        }
    }
}
