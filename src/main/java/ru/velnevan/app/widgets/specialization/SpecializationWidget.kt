/*
 * Binds a SpecializationPresModel to a row with a rounded image and a title, and sends taps to the
 * model's own onClick. The views are found once in init. Each setData call starts a new Glide load
 * and replaces the click listener.
 */
package ru.velnevan.app.widgets.specialization

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.dp
import ru.velnevan.app.views.TranslatableTextDrView

class SpecializationWidget(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs),
    Widget {

    private var ivImage: ImageView
    private var tvTitle: TranslatableTextDrView
    private var vDivider: View

    init {
        inflate(context, R.layout.w_specialization, this)
        ivImage = findViewById(R.id.ivImage)
        tvTitle = findViewById(R.id.tvTitle)
        vDivider = findViewById(R.id.vDivider)
    }

    override fun setData(item: ItemData) {
        item as SpecializationPresModel

        // If image is null, Glide shows the fallback shape. CenterCrop runs before RoundedCorners,
        // so the 12dp corners are cut on the final 48dp image.
        GlideApp.with(context)
            .load(item.image)
            .override(48.dp(context))
            .transform(CenterCrop(), RoundedCorners(12.dp(context)))
            .placeholder(R.drawable.rectangle_fill_f0f0f0_radius_12dp)
            .error(R.drawable.rectangle_fill_f0f0f0_radius_12dp)
            .fallback(R.drawable.rectangle_fill_f0f0f0_radius_12dp)
            .into(ivImage)
        tvTitle.setText(item.title)

        // The listener is set on every bind, so a reused view reports the item it currently shows.
        setOnClickListener { item.onClick(item) }
    }
}
