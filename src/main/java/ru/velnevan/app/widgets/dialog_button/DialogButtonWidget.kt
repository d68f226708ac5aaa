/*
 * Inflates a button layout and, in setData, shows a MenuItemInfo's text in its colour and routes
 * clicks back to that item's onClick.
 */
package ru.velnevan.app.widgets.dialog_button

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget

class DialogButtonWidget @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?
) : LinearLayout(context, attrs), Widget {

    private val tvText: TextView

    init {
        inflate(context, R.layout.w_dialog_button, this)

        tvText = findViewById(R.id.tvText)
    }

    override fun setData(item: ItemData) {
        item as MenuItemInfo

        tvText.text = item.text
        // setTextColor takes a colour int, not a colour resource id.
        tvText.setTextColor(item.textColor)

        // The listener is set anew on each bind, so a recycled view calls the latest item's
        // callback.
        setOnClickListener {
           item.onClick(item)
        }
    }

}
