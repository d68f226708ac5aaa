/*
 * Shows an incoming chat image message as a RecyclerView row. The layout's views are looked up
 * once, init colors the avatar circle and placeholder from ThemeRepository, and bind fills the row
 * from an IncomingImage model. Glide loads both the owner avatar and the message image. When the
 * image bitmap arrives, it is passed through compress, the ImageView is resized by orientation,
 * and then the bitmap is shown. Taps on the image call onClick with the bound model.
 */
package ru.velnevan.app.ui.chat.chat_view_holders

import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.chat.ChatMessagePresModel
import ru.velnevan.app.utils.compress
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.utils.setTintColor

class IncomingImageMessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_chat_incoming_image_message, parent, false)
), KoinComponent {

    /**
     * Koin's inject() resolves lazily, so the repository is first fetched when init reads a color.
     */
    private val themeRepository: ThemeRepository by inject()

    private val vgAvatarWrapper = itemView.findViewById<ViewGroup>(R.id.vgAvatarWrapper)
    private val ivAvatarPlaceholder = itemView.findViewById<ImageView>(R.id.ivAvatarPlaceholder)
    private val ivOwnerAvatar = itemView.findViewById<ImageView>(R.id.ivOwnerAvatar)
    private val ivImage = itemView.findViewById<ImageView>(R.id.ivImage)
    private val tvOwnerName = itemView.findViewById<TextView>(R.id.tvOwnerName)
    private val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
    private val vgDateAndOwnerNameContainer = itemView.findViewById<ViewGroup>(R.id.vgDateAndOwnerNameContainer)

    /**
     * Starts as a no-op, so taps do nothing until the owner assigns it. The click lambda reads
     * this property at tap time, so a later reassignment still takes effect.
     */
    var onClick: ((ChatMessagePresModel) -> Unit) = {}

    /**
     * Runs once per holder, so theme colors are fixed when the holder is created and are not
     * re-read on later binds.
     */
    init {
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // If the theme has no LEAD1 color, the app resource lead_1 is used instead.
            val color = themeRepository.findColor(ColorCodes.LEAD1)
                ?: itemView.context.getColorCompat(R.color.lead_1)
            setColor(color)
        }
        vgAvatarWrapper.background = drawable
        val color = themeRepository.findColor(ColorCodes.LEAD2)
            ?: itemView.context.getColorCompat(R.color.lead_2)
        ivAvatarPlaceholder.setTintColor(color)
    }

    fun bind(model: ChatMessagePresModel.IncomingImage) {
        // A null avatar shows the fallback drawable, and a failed load shows the error drawable.
        // All three cases use the same placeholder image.
        GlideApp.with(itemView.context)
            .load(model.owner.avatar)
            .override(40.dp(itemView.context))
            .circleCrop()
            .placeholder(R.drawable.ic_doctor_avatar_placeholder)
            .error(R.drawable.ic_doctor_avatar_placeholder)
            .fallback(R.drawable.ic_doctor_avatar_placeholder)
            .into(ivOwnerAvatar)

        ivOwnerAvatar.invisibleIf(!model.ownerAvatarVisible)

        ivImage.setPhoto(model.imageUrl)
        tvOwnerName.text = model.owner.name
        tvDate.text = model.date

        vgDateAndOwnerNameContainer.goneIf(!model.nameAndDateVisible)

        // The listener is set again on every bind so that a recycled holder reports the model it
        // currently shows.
        ivImage.setOnClickListener { onClick.invoke(model) }
    }

    private fun ImageView.setPhoto(imageUrl: String) {
        GlideApp.with(this)
            .asBitmap()
            .load(imageUrl)
            .placeholder(R.drawable.rectangle_fill_f0f0f0_radius_20dp)
            .error(R.drawable.rectangle_fill_f0f0f0_radius_20dp)
            .into(object : BitmapImageViewTarget(this) {
                // The bitmap is compressed before its width and height are read for sizing. Only
                // the compressed bitmap is handed on to super for display.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val bitmap = resource.compress(COMPRESS_QUALITY_PERCENT)
                    setImageViewOrientation(bitmap, this@setPhoto)
                    super.onResourceReady(bitmap, transition)
                }
            })
    }

    /**
     * Landscape example: an 800x600 bitmap has width >= height, so the view gets width MAX_SIZE_PX
     * (240) and height MIN_SIZE_PX (160), both passed through dp. A 600x800 bitmap gets 160 wide
     * by 240 high. A square bitmap counts as landscape.
     */
    private fun setImageViewOrientation(resource: Bitmap, target: ImageView) {
        val maxSize = MAX_SIZE_PX.dp(target.context)
        val minSize = MIN_SIZE_PX.dp(target.context)
        if (resource.width >= resource.height) { // landscape orientation
            target.layoutParams.height = minSize
            target.layoutParams.width = maxSize
        } else { // portrait orientation
            target.layoutParams.height = maxSize
            target.layoutParams.width = minSize
        }
    }

    companion object {
        /**
         * Quality value passed to compress for every loaded image.
         */
        const val COMPRESS_QUALITY_PERCENT = 15

        const val MIN_SIZE_PX = 160
        const val MAX_SIZE_PX = 240
    }
}
