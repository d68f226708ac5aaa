/*
 * Shows a small square preview of a file. For images, setData loads the file through Glide as a
 * center-cropped, rounded thumbnail. For other files it shows the model's icon resource instead.
 * After each call one of the two views is visible and the other is gone. A click passes the whole
 * model back to its callback.
 */
package ru.velnevan.app.widgets.image

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.visible

class ImageMiniSquareWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    init {
        inflate(context, R.layout.w_image_mini_square, this)
    }

    private val ivImage: ImageView = findViewById(R.id.ivImage)
    private val ivIcon: ImageView = findViewById(R.id.ivIcon)

    override fun setData(item: ItemData) {
        val model = item as ImageMiniPresModel

        if (model.isImage) {
            GlideApp.with(context)
                .load(model.file)
                .override(55.dp(context))
                .transform(CenterCrop(), RoundedCorners(2.dp(context)))
                .placeholder(R.drawable.placeholder_file)
                .error(R.drawable.placeholder_file)
                .fallback(R.drawable.placeholder_file)
                .into(ivImage)

            ivIcon.gone()
            ivImage.visible()
        } else {
            ivIcon.setImageResource(model.iconRes)
            ivIcon.visible()
            ivImage.gone()
        }

        setOnClickListener {
            model.onClick.invoke(model)
        }
    }
}
