/*
 * Displays one CardPresModel as a wide sign-up card: init inflates i_card_long_sign_up_widget and
 * caches its views, then setData fills the title, the price block, a rounded coloured background
 * and an image. Glide loads the picture into ivImage without blocking, with a cross-fade.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.ui.main.sign_up.CardPresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf

class CardSignUpLongWidget(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var tvTitle: TextView
    private var vCard: CardView
    private var cvCard: CardView
    private var ivImage: AppCompatImageView
    private var tvPrice: TextView
    private var tvTitlePrice: TextView
    private var cvPrice: LinearLayout

    init {
        inflate(context, R.layout.i_card_long_sign_up_widget, this)
        tvTitle    = findViewById(R.id.tvTitle)
        vCard      = findViewById(R.id.vCard)
        cvCard     = findViewById(R.id.cvCard)
        ivImage    = findViewById(R.id.ivImage)
        tvPrice    = findViewById(R.id.tvPrice)
        tvTitlePrice = findViewById(R.id.tvTitlePrice)
        cvPrice    = findViewById(R.id.cvPrice)
    }

    fun setData(
        item: CardPresModel
    ) {
        tvTitle.text = item.title
        tvTitle.setTextColor(item.textColor)

        tvPrice.text = item.price ?: ""
        tvTitlePrice.text = item.currency ?: ""
        // The whole price block hides only when both price and currency are null or empty; for
        // example, price "990" with a null currency keeps the block and shows only 990.
        cvPrice.goneIf(item.price.isNullOrEmpty() && item.currency.isNullOrEmpty())

        // The same dp(8, context) value sets the background's corner radius and, as an Int, the
        // image's RoundedCorners, so both curves match.
        val cornerRadius8dp = dp(8, context).toFloat()
        // Each call builds a fresh GradientDrawable filled with the model's colour, replacing any
        // earlier background.
        cvCard.background = GradientDrawable().apply {
            setColor(item.backgroundColor)
            setCornerRadius(cornerRadius8dp)
        }

        // CenterCrop runs before RoundedCorners, so the picture is first cropped to fill the view
        // and then its corners are rounded.
        GlideApp.with(context)
            .load(item.pictures)
            .transform(CenterCrop(), RoundedCorners(dp(8, context)))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(ivImage)

        // A listener is set only for a non-empty link; it hands the whole model to the model's own
        // onClick.
        if(item.link.isNotEmpty()){
            vCard.setOnClickListener {
                item.onClick(item)
            }
        }
    }
}
