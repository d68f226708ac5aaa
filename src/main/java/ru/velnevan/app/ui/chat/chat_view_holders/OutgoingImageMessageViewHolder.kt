/*
 * Binds an outgoing image message into a chat list row. bind fills the texts and status icons,
 * then setPhoto asks Glide for the image URL as a bitmap. When the bitmap arrives, it is passed
 * through compress, and setImageViewOrientation resizes the ImageView before the image is shown.
 * Taps on the image go to the onClick callback.
 */
package ru.velnevan.app.ui.chat.chat_view_holders

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.ui.chat.ChatMessagePresModel
import ru.velnevan.app.ui.chat.OutgoingMessage
import ru.velnevan.app.utils.compress
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf

class OutgoingImageMessageViewHolder(
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.i_chat_outgoing_image_message,
        parent,
        false
    )
) {

    companion object {
        /**
         * Quality value passed to compress for every loaded bitmap.
         */
        const val COMPRESS_QUALITY_PERCENT = 50

        /**
         * The short side of the image box, converted through dp before use.
         */
        const val MIN_SIZE_PX = 160
        /**
         * The long side of the image box, converted through dp before use.
         */
        const val MAX_SIZE_PX = 240
    }

    /**
     * Set by the owner of the holder. It is a no-op until assigned.
     */
    var onClick: (ChatMessagePresModel) -> Unit = { }

    private val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
    private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
    private val tvName: TextView = itemView.findViewById(R.id.tvName)
    private val vStatusSending: View = itemView.findViewById(R.id.vStatusSending)
    private val ivStatusSent: ImageView = itemView.findViewById(R.id.ivStatusSent)
    private val ivStatusReceived: ImageView = itemView.findViewById(R.id.ivStatusReceived)
    private val ivStatusError: ImageView = itemView.findViewById(R.id.ivStatusError)
    private val vgDateAndOwnerNameContainer: ViewGroup =
        itemView.findViewById(R.id.vgDateAndOwnerNameContainer)

    fun bind(model: ChatMessagePresModel.OutgoingImage) = with(itemView) {
        with(ivImage) {
            setPhoto(this, model.imageUrl)
        }
        tvDate.text = model.date
        tvName.text = model.owner.name
        // Each status indicator gets goneIf with a "status differs" condition, so only the view
        // that matches the current status is exempt.
        vStatusSending.goneIf(model.status != OutgoingMessage.Status.SENDING)
        ivStatusSent.goneIf(model.status != OutgoingMessage.Status.SENT)
        ivStatusReceived.goneIf(model.status != OutgoingMessage.Status.READ)
        ivStatusError.goneIf(model.status != OutgoingMessage.Status.FAILED)
        vgDateAndOwnerNameContainer.goneIf(!model.nameAndDateVisible)

        // A new listener on each bind captures the current model, so a recycled row reports its
        // latest message.
        ivImage.setOnClickListener {
            onClick(model)
        }
    }

    // working with glide
    private fun setPhoto(imageView: ImageView, imageUrl: String) {
        GlideApp.with(imageView)
            .asBitmap()
            .load(imageUrl)
            .placeholder(R.drawable.rectangle_fill_f0f0f0_radius_20dp)
            .error(R.drawable.rectangle_fill_f0f0f0_radius_20dp)
            .signature(ObjectKey(System.currentTimeMillis()))
            .into(object : BitmapImageViewTarget(imageView) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The resize runs inside also, before super displays the bitmap, so the
                    // ImageView is sized before the image appears.
                    super.onResourceReady(
                        resource.compress(COMPRESS_QUALITY_PERCENT).also {
                            setImageViewOrientation(it, imageView)
                        },
                        transition
                    )
                }
            })
    }

    /**
     * Picks the box from the bitmap's aspect. For example, a 300×200 bitmap gets height
     * MIN_SIZE_PX and width MAX_SIZE_PX after dp conversion. A 200×300 bitmap gets the reverse.
     */
    internal fun setImageViewOrientation(resource: Bitmap, target: ImageView) {
        val maxSize = MAX_SIZE_PX.dp(target.context)
        val minSize = MIN_SIZE_PX.dp(target.context)

        // Square bitmaps, where width equals height, fall into the landscape branch.
        if (resource.width >= resource.height) { // Landscape
            target.layoutParams.height = minSize
            target.layoutParams.width = maxSize
        } else { // Portrait
            target.layoutParams.height = maxSize
            target.layoutParams.width = minSize
        }
    }
}
