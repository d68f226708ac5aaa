/*
 * Shows one full image. The view inflates w_image_item, and setData loads the model's imageUrl
 * into it through Glide.
 */
package ru.velnevan.app.widgets.image

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget

class ImageItemWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    init {
        inflate(context, R.layout.w_image_item, this)
    }

    /**
     * This is found only after the init block inflates the layout, so the order of the
     * declarations matters.
     */
    private val ivImage: AppCompatImageView = findViewById(R.id.ivImage)

    override fun setData(item: ItemData) {
        // Passing any ItemData other than ImagePresModel makes this cast throw.
        val model = item as ImagePresModel

        // The model's imageUrl is used as the Glide load source, center-cropped with a cross-fade.
        GlideApp.with(context).load(model.imageUrl)
            .centerCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(ivImage)

    }

}
