/*
 * Binds a HelpFindingPresModel to a card view. The view inflates w_help_finding. setData then
 * fills the title and subtitle, paints a rounded background in the model's colour, loads the
 * optional image through Glide and sends clicks to the model's onClick.
 */
package ru.velnevan.app.widgets.help_finding

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.dp

class HelpFindingItemWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    init {
        inflate(context, R.layout.w_help_finding, this)
    }

    /**
     * These lookups search the children inflated by the init block above. Kotlin runs initializers
     * in textual order, so moving that block below them would make findViewById return null and
     * these non-null fields would fail.
     */
    private val tvTitle: TextView = findViewById(R.id.tvTitle)
    private val tvSubTitle: TextView = findViewById(R.id.tvSubTitle)
    private val ivImage: AppCompatImageView = findViewById(R.id.ivImage)
    private val vHelpFindCard: FrameLayout = findViewById(R.id.vHelpFindCard)

    override fun setData(item: ItemData) {
        // Passing any other ItemData makes this cast throw ClassCastException.
        val model = item as HelpFindingPresModel

        tvTitle.text = model.title
        tvSubTitle.text = model.subTitle

        // The rounded corners are 8dp, the same radius the image transform uses below, so the
        // image matches the card.
        vHelpFindCard.background = GradientDrawable().apply {
            setColor(model.color)
            cornerRadius = 8.dp(context).toFloat()
        }

        // Any pending load is cleared and the drawable reset before a new load starts. This stops
        // a view that is bound again from keeping the previous model's image. With a null imageUrl
        // the view stays empty.
        GlideApp.with(ivImage.context).clear(ivImage)
        ivImage.setImageDrawable(null)
        if (model.imageUrl != null) {
            GlideApp.with(ivImage.context)
                    .load(model.imageUrl)
                    .transform(CenterCrop(), RoundedCorners(8.dp(ivImage.context)))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this.ivImage)
        }

        setOnClickListener {
            model.onClick.invoke()
        }

    }
}
