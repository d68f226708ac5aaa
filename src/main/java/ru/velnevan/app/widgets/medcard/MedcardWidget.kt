/*
 * Binds a MedcardPresModel into a row inflated from w_medcard. Each setData call colors the icon
 * wrapper and placeholder from theme color codes, then loads or clears the avatar through Glide.
 * It also fills the name and relationship text and replaces the click listener so that clicks
 * report the bound model.
 */
package ru.velnevan.app.widgets.medcard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.invisibleIf

class MedcardWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    /**
     * Inflation must come before the findViewById initializers below, which Kotlin runs in textual
     * order.
     */
    init {
        inflate(context, R.layout.w_medcard, this)
    }
    private val vgIconWrapper: ViewGroup = findViewById(R.id.vgIconWrapper)
    private val ivPhotoPlaceholder: ImageView = findViewById(R.id.ivPhotoPlaceholder)
    private val ivPhoto: ImageView = findViewById(R.id.ivPhoto)
    private val tvName: TextView = findViewById(R.id.tvName)
    private val tvRelationship: TextView = findViewById(R.id.tvRelationship)
    private val vDivider: View = findViewById(R.id.vDivider)

    override fun setData(item: ItemData) {
        item as MedcardPresModel

        vgIconWrapper.background = ColorUtils.drawableOval(context, ColorCodes.LEAD1)
        ivPhotoPlaceholder.setTintColor(ColorUtils.findColor(context, ColorCodes.LEAD2))
        ivPhotoPlaceholder.setImageResource(item.avatarPlaceholderResId)
        // Glide loads only when avatar is non-null; otherwise the photo view is cleared.
        item.avatar?.let {
            GlideApp.with(context).load(it).override(dp(48, context)).circleCrop().into(ivPhoto)
        } ?: run {
            // clear cancels any pending load for ivPhoto, so a recycled row won't later show a
            // previous item's avatar.
            GlideApp.with(context).clear(ivPhoto)
            ivPhoto.setImageDrawable(null)
        }

        tvName.text = item.name
        tvRelationship.text = item.relationship

        vDivider.invisibleIf(item.isLast)

        setOnClickListener { item.onClick(item) }
    }
}
