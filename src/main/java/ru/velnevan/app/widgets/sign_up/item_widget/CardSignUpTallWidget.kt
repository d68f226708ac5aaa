/*
 * Binds one CardPresModel to a tall card layout inflated into this view. The title, subtitle,
 * price and currency text go into their text views, with the model's colors applied to the title
 * and subtitle. The inner card gets a solid background in the model's color, and Glide loads the
 * picture with center crop and a cross-fade. A click listener on the outer card is attached only
 * when the model's link is non-empty.
 */
package ru.velnevan.app.widgets.sign_up.item_widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.ui.main.sign_up.CardPresModel
import ru.velnevan.app.utils.goneIf

class CardSignUpTallWidget constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this block
     * inflates the layout before the findViewById initializers below it run; if it were moved
     * below them, the lookups would search an empty view.
     */
    init {
        inflate(context, R.layout.i_card_tall_sign_up_widget, this)
    }

    private var tvTitle: TextView = findViewById(R.id.tvTitle)
    private var tvDescription: TextView = findViewById(R.id.tvDescription)
    private var vCard: CardView = findViewById(R.id.vCard)
    private var cvCard: CardView = findViewById(R.id.cvCard)
    private var ivImage: AppCompatImageView = findViewById(R.id.ivImage)
    private var tvPrice: TextView = findViewById(R.id.tvPrice)
    private var tvTitlePrice: TextView = findViewById(R.id.tvTitlePrice)

    fun setData(item: CardPresModel) {
        tvTitle.text = item.title
        tvTitle.setTextColor(item.textColor)

        tvDescription.text = item.subtitle
        tvDescription.setTextColor(item.subtitleColor)

        tvPrice.text = item.price ?: ""
        tvTitlePrice.text = item.currency ?: ""
        // Price visibility is passed to goneIf based on a null-or-empty check. For example, a
        // price of "" gives goneIf(true). The currency label is not included in that check.
        tvPrice.goneIf(item.price.isNullOrEmpty())

        // A new GradientDrawable is built on each call and replaces the previous background,
        // rather than changing a shared drawable.
        cvCard.background = GradientDrawable().apply {
            setColor(item.backgroundColor)
        }
        GlideApp
            .with(context)
            .load(item.pictures)
            .transform(CenterCrop())
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(ivImage)

        // The whole model is passed back to onClick, so the handler can read its link and other
        // fields.
        if (item.link.isNotEmpty()) {
            vCard.setOnClickListener {
                item.onClick(item)
            }
        }
    }
}
