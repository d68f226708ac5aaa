/*
 * Inflates a country row layout into itself and fills it from a CountryPresModel passed to
 * setData, which also wires the row's clicks back to that model's onClick callback.
 */
package ru.velnevan.app.widgets.countries

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf

class CountryWidget @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?
) : LinearLayout(context, attrs), Widget {

    private val tvTitle: TextView
    private val tvPhoneCode: TextView
    private val vDivider: View

    init {
        inflate(context, R.layout.w_country, this)

        tvTitle = findViewById(R.id.tvTitle)
        tvPhoneCode = findViewById(R.id.tvPhoneCode)
        vDivider = findViewById(R.id.vDivider)
    }

    override fun setData(item: ItemData) {
        // This smart-casts the item, so any ItemData other than CountryPresModel throws a
        // ClassCastException here.
        item as CountryPresModel

        tvTitle.text = item.title
        tvPhoneCode.text = item.phoneCode
        // Passes isLast to goneIf, so the divider's visibility depends on whether this is the
        // final row.
        vDivider.goneIf(item.isLast)

        // The listener is replaced on every setData call, so a reused view invokes the callback of
        // the item bound most recently.
        setOnClickListener {
           item.onClick(item)
        }
    }

}
