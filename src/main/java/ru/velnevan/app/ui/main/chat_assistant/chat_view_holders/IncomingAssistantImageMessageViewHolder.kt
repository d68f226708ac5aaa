/*
 * Shows an incoming image message in the assistant chat list. The init block colours the avatar
 * wrapper and placeholder once per holder, using theme colours with resource colours as fallback,
 * and bind fills the avatar, photo, owner name and date for each model. The photo is loaded
 * through Glide as a bitmap and compressed. The view's layout size is then chosen from the
 * bitmap's orientation before the bitmap is handed to the view. A tap on the photo passes the
 * bound model to onClick, which does nothing until it is reassigned.
 */
package ru.velnevan.app.ui.main.chat_assistant.chat_view_holders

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
import ru.velnevan.app.ui.main.chat_assistant.ChatMessagePresModel
import ru.velnevan.app.utils.compress
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.utils.setTintColor

class IncomingAssistantImageMessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_chat_incoming_image_message, parent, false)
), KoinComponent {

    /**
     * Injected lazily through Koin; a null from findColor makes each caller fall back to the
     * colour resource.
     */
    private val themeRepository: ThemeRepository by inject()

    var onClick: (ChatMessagePresModel) -> Unit = {}

    private val vgAvatarWrapper: ViewGroup = itemView.findViewById(R.id.vgAvatarWrapper)
    private val ivAvatarPlaceholder: ImageView = itemView.findViewById(R.id.ivAvatarPlaceholder)
    private val ivOwnerAvatar: ImageView = itemView.findViewById(R.id.ivOwnerAvatar)
    private val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
    private val tvOwnerName: TextView = itemView.findViewById(R.id.tvOwnerName)
    private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
    private val vgDateAndOwnerNameContainer: ViewGroup =
        itemView.findViewById(R.id.vgDateAndOwnerNameContainer)

    /**
     * Runs once when the holder is created, so these colours are not refreshed when a recycled
     * holder is bound again.
     */
    init {
        val circleBg = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(
                themeRepository.findColor(ColorCodes.LEAD1) ?: itemView.context.getColorCompat(R.color.lead_1)
            )
        }
        vgAvatarWrapper.background = circleBg

        ivAvatarPlaceholder.setTintColor(
            themeRepository.findColor(ColorCodes.LEAD2) ?: itemView.context.getColorCompat(R.color.lead_2)
        )
    }

    fun bind(model: ChatMessagePresModel.IncomingImage) {
        // The avatar is decoded at 40dp and circle-cropped; the same placeholder drawable covers
        // loading, a failed load (error) and a null avatar (fallback).
        GlideApp.with(itemView.context)
            .load(model.owner.avatar)
            .override(40.dp(itemView.context))
            .circleCrop()
            .placeholder(R.drawable.ic_doctor_avatar_placeholder)
            .error(R.drawable.ic_doctor_avatar_placeholder)
            .fallback(R.drawable.ic_doctor_avatar_placeholder)
            .into(ivOwnerAvatar)
        // The avatar load still runs when the avatar is hidden.
        ivOwnerAvatar.invisibleIf(!model.ownerAvatarVisible)

        setPhoto(ivImage, model.imageUrl)

        tvOwnerName.text = model.owner.name
        tvDate.text = model.date

        vgDateAndOwnerNameContainer.goneIf(!model.nameAndDateVisible)

        // Set again on every bind, so a recycled holder reports the model it currently shows
        // rather than an earlier one.
        ivImage.setOnClickListener { onClick(model) }
    }

    private fun setPhoto(imageView: ImageView, imageUrl: String) {
        GlideApp.with(imageView)
            .asBitmap()
            .load(imageUrl)
            .placeholder(R.drawable.rectangle_fill_f0f0f0_radius_20dp)
            .error(R.drawable.rectangle_fill_f0f0f0_radius_20dp)
            .into(object : BitmapImageViewTarget(imageView) {

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The compressed bitmap, not the decoded one, is both measured and displayed.
                    val compressedResource = resource.compress(COMPRESS_QUALITY_PERCENT)
                    // Must come before super, which puts the bitmap into the view, so the view is
                    // sized for the bitmap it is about to show.
                    setImageViewOrientation(compressedResource, imageView)
                    super.onResourceReady(compressedResource, transition)
                }
            })
    }

    /**
     * Picks the box from the aspect ratio. For example, 800x600 gives 240dp wide by 160dp tall,
     * and 600x800 gives 160dp by 240dp. A square bitmap takes the landscape branch.
     */
    private fun setImageViewOrientation(resource: Bitmap, target: ImageView) {
        val maxSize = MAX_SIZE_PX.dp(target.context)
        val minSize = MIN_SIZE_PX.dp(target.context)

        if (resource.width >= resource.height) {
            target.layoutParams.height = minSize
            target.layoutParams.width = maxSize
        } else {
            target.layoutParams.height = maxSize
            target.layoutParams.width = minSize
        }
    }

    /**
     * The two size constants pass through dp, so they act as dp values. The quality value goes to
     * compress.
     */
    companion object {
        const val MAX_SIZE_PX = 240
        const val MIN_SIZE_PX = 160
        const val COMPRESS_QUALITY_PERCENT = 15
    }
}
