/*
 * Shows one story card with a title and an image that Glide loads with center crop and 8dp rounded
 * corners. On API 23 and later, read stories also get a translucent foreground overlay. Tapping
 * the card passes the story's id to the model's onClick. The image is cleared before any new load,
 * so the previous picture is not kept.
 */
package ru.velnevan.app.widgets.sign_up.item_widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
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
import ru.velnevan.app.ui.main.sign_up.StoryPresModel
import ru.velnevan.app.utils.dp

class StoryItemWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), Widget {

    init {
        inflate(context, R.layout.i_story_card, this)
    }

    private var tvTitle: TextView = findViewById(R.id.tvTitle)
    private var ivImage: AppCompatImageView = findViewById(R.id.ivImage)
    private var storyCard: LinearLayout = findViewById(R.id.storyCard)

    override fun setData(item: ItemData) {
        item as StoryPresModel
        // The foreground property on a LinearLayout is only available from API 23 (M), which is
        // why the version check is needed; on older versions, read stories get no overlay. The
        // drawable is only set here and is never cleared in this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && item.read) {
            storyCard.foreground = context.getDrawable(R.drawable.gradient_4bffffff_radius_8dp)
        }
        tvTitle.text = item.title
        // Clearing the drawable first means a null imageUrl leaves the image empty instead of
        // showing the previous picture.
        ivImage
            .apply { setImageDrawable(null) }
            .run {
                if (item.imageUrl != null) {
                    GlideApp
                        .with(context)
                        .load(item.imageUrl)
                        .transform(CenterCrop(), RoundedCorners(8.dp(context)))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(ivImage)
                }
            }
        storyCard.setOnClickListener {
            item.onClick(item.id)
        }
    }
}
