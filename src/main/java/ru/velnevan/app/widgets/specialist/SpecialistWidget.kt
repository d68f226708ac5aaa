/*
 * Binds a SpecialistPresModel to an inflated row holding an icon, a title and a divider. The child
 * views are looked up once in init. setData can run again on the same view, so it resets the icon
 * before it starts a new image load.
 */
package ru.velnevan.app.widgets.specialist

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.bumptech.glide.signature.ObjectKey
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.DrView
import ru.velnevan.app.views.TranslatableTextDrView

class SpecialistWidget(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs),
    Widget {

    private var ivIcon: DrView
    private var tvTitle: TranslatableTextDrView
    private var vDivider: DrView

    init {
        inflate(context, R.layout.w_specialist, this)
        ivIcon = findViewById(R.id.ivIcon)
        tvTitle = findViewById(R.id.tvTitle)
        vDivider = findViewById(R.id.vDivider)
    }

    override fun setData(item: ItemData) {
        item as SpecialistPresModel
        // Cancels any Glide load still pending for this view, so an image requested for an earlier
        // item cannot land after the view is rebound.
        GlideApp.with(ivIcon.context).clear(ivIcon)
        // When imageUrl is null the block below is skipped, so this line leaves the icon empty
        // instead of keeping the previous item's image.
        ivIcon.setImageDrawable(null)
        item.imageUrl?.let {
            GlideApp.with(ivIcon.context)
                .load(it)
                .override(48.dp(ivIcon.context))
                .placeholder(R.drawable.placeholder_product_specialist)
                .error(R.drawable.placeholder_product_specialist)
                .fallback(R.drawable.placeholder_product_specialist)
                .signature(ObjectKey(System.currentTimeMillis()))
                .into(ivIcon)
        }
        tvTitle.setText(item.title)
        // The divider's visibility follows isLast, which defaults to false.
        vDivider.goneIf(item.isLast)
    }
}
