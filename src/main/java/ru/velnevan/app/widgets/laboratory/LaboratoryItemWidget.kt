/*
 * Shows a LaboratoryPresModel in a row inflated from w_laboratory_item: Glide loads a
 * circle-cropped icon, and three text views take the title, address and working time.
 */
package ru.velnevan.app.widgets.laboratory

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.dp
import ru.velnevan.app.views.TranslatableTextDrView

class LaboratoryItemWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {
    /**
     * Inflation must come before the findViewById initializers below, which run after this block
     * in textual order.
     */
    init {
        inflate(context, R.layout.w_laboratory_item, this)
    }

    private val ivIcon: AppCompatImageView = findViewById(R.id.ivIcon)
    private val tvTitle: TranslatableTextDrView = findViewById(R.id.tvTitle)
    private val tvAddress: TranslatableTextDrView = findViewById(R.id.tvAddress)
    private val tvWorkTime: TranslatableTextDrView = findViewById(R.id.tvWorkTime)

    override fun setData(item: ItemData) {
        // Any other item type throws ClassCastException here; after the cast, item is smart-cast
        // to LaboratoryPresModel.
        item as LaboratoryPresModel

        // One drawable serves as the placeholder while loading, the error image on a failed load
        // and the fallback when iconUrl is null.
        GlideApp.with(ivIcon.context).load(item.iconUrl)
                .override(dp(48, ivIcon.context))
                .circleCrop()
                .placeholder(R.drawable.placeholder_laboratory_icon)
                .error(R.drawable.placeholder_laboratory_icon)
                .fallback(R.drawable.placeholder_laboratory_icon)
                .into(ivIcon)
        tvTitle.text = item.title
        tvAddress.text = item.address
        tvWorkTime.text = item.workTimeDescription
    }
}
