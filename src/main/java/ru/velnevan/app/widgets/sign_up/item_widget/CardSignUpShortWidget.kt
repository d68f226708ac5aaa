/*
 * Displays one CardPresModel as a compact sign-up card: init inflates i_card_short_sign_up_widget
 * and caches its views, then setData fills the title, the price, a flat coloured background and a
 * centre-cropped image that Glide loads.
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

class CardSignUpShortWidget(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var tvTitle: TextView
    private var vCard: CardView
    private var cvCard: CardView
    private var ivImage: AppCompatImageView
    private var tvPrice: TextView
    private var tvTitlePrice: TextView

    init {
        inflate(context, R.layout.i_card_short_sign_up_widget, this)
        tvTitle    = findViewById(R.id.tvTitle)
        vCard      = findViewById(R.id.vCard)
        cvCard     = findViewById(R.id.cvCard)
        ivImage    = findViewById(R.id.ivImage)
        tvPrice    = findViewById(R.id.tvPrice)
        tvTitlePrice = findViewById(R.id.tvTitlePrice)
    }

    fun setData(
        item: CardPresModel
    ) {
        tvTitle.text = item.title
        tvTitle.setTextColor(item.textColor)

        tvPrice.text = item.price ?: ""
        tvTitlePrice.text = item.currency ?: ""
        // Unlike the long card, only the price view hides, and only for a null or empty price; the
        // currency text stays visible.
        tvPrice.goneIf(item.price.isNullOrEmpty())

        // No corner radius is set, so the background is a plain rectangle in the model's colour.
        cvCard.background = GradientDrawable().apply {
            setColor(item.backgroundColor)
        }

        // Only CenterCrop is applied, so the image keeps square corners.
        GlideApp.with(context)
            .load(item.pictures)
            .transform(CenterCrop())
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(ivImage)

        // A tap on vCard passes the whole model to its onClick; an empty link sets no listener.
        if(item.link.isNotEmpty()){
            vCard.setOnClickListener {
                item.onClick(item)
            }
        }
    }
}
