/*
 * Inflates the bank card row layout and fills it from a BankCardPresModel. The constructor
 * inflates the layout into this LinearLayout and looks up the child views once. setData then
 * writes the title and number, loads the icon with Glide, sets the divider from isLast and binds
 * the click callback. It can be called again on the same view, and each call overwrites everything
 * the previous call set.
 */
package ru.velnevan.app.widgets.bank_card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.CenterCrop

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf

class BankCardWidget(context: Context, attr: AttributeSet) : LinearLayout(context, attr), Widget {
    private lateinit var tvTitle: TextView
    private lateinit var tvNumber: TextView
    private lateinit var ivImage: ImageView
    private lateinit var vDivider: View

    init {
        inflate(context, R.layout.w_bank_card, this)
        tvTitle = findViewById(R.id.tvTitle)
        tvNumber = findViewById(R.id.tvNumber)
        ivImage = findViewById(R.id.ivImage)
        vDivider = findViewById(R.id.vDivider)
    }

    override fun setData(item: ItemData) {
        // Throws ClassCastException for any other ItemData. After this line the compiler
        // smart-casts item, so the fields below are read without further casts.
        item as BankCardPresModel
        tvTitle.text = item.title
        tvNumber.text = item.number
        // The same rounded drawable serves as placeholder, error and fallback. Because Glide uses
        // the fallback when the model is null, a card with no icon still shows the grey shape.
        GlideApp.with(context)
            .load(item.icon)
            .override(dp(48, context))
            .transform(CenterCrop())
            .placeholder(R.drawable.rectangle_fill_f0f0f0_radius_12dp)
            .error(R.drawable.rectangle_fill_f0f0f0_radius_12dp)
            .fallback(R.drawable.rectangle_fill_f0f0f0_radius_12dp)
            .into(ivImage)
        // The divider's visibility depends on isLast, which lets the row that ends the list differ
        // from the others.
        goneIf(vDivider, item.isLast)

        // Each bind replaces the previous listener, so a reused view reports the id of the card it
        // currently shows.
        setOnClickListener { item.onClick(item.id) }
    }
}
