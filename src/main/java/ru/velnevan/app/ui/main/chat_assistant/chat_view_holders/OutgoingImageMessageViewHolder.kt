/*
 * Shows an outgoing image message in a RecyclerView row: the layout is inflated for the parent,
 * view references are looked up once in init, and bind fills the image, date, owner name, status
 * icons and the name/date container for the given model. The image is loaded as a bitmap through
 * Glide into a custom target. When the bitmap arrives, it is passed to compress, the view is
 * resized from the result's orientation, and the result is displayed. The owner should assign
 * onClick before rows are tapped, since bind only wires the image to call it.
 */
package ru.velnevan.app.ui.main.chat_assistant.chat_view_holders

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
import ru.velnevan.app.ui.main.chat_assistant.ChatMessagePresModel
import ru.velnevan.app.ui.main.chat_assistant.OutgoingMessage
import ru.velnevan.app.utils.compress
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf

class OutgoingImageMessageViewHolder(
    parent: ViewGroup,
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.i_chat_outgoing_image_message,
        parent,
        false,
    ),
) {

    /**
     * Defaults to a no-op and is called with the bound model when the image is tapped.
     */
    var onClick: (ChatMessagePresModel) -> Unit = {}

    private val ivImage: ImageView
    private val tvDate: TextView
    private val tvName: TextView

    private val vStatusSending: View
    private val ivStatusSent: ImageView
    private val ivStatusReceived: ImageView
    private val ivStatusError: ImageView

    private val vgDateAndOwnerNameContainer: ViewGroup

    init {
        with(itemView) {
            ivImage = findViewById(R.id.ivImage)
            tvDate = findViewById(R.id.tvDate)
            tvName = findViewById(R.id.tvName)

            vStatusSending = findViewById(R.id.vStatusSending)
            ivStatusSent = findViewById(R.id.ivStatusSent)
            ivStatusReceived = findViewById(R.id.ivStatusReceived)
            ivStatusError = findViewById(R.id.ivStatusError)
            vgDateAndOwnerNameContainer = findViewById(R.id.vgDateAndOwnerNameContainer)
        }
    }

    /**
     * Each status view is passed to goneIf with a mismatch test against its own status, so only
     * the view matching model.status is kept shown.
     */
    fun bind(model: ChatMessagePresModel.OutgoingImage) {
        with(itemView) {
            ivImage.setPhoto(imageUrl = model.imageUrl)
            tvDate.text = model.date
            tvName.text = model.owner.name
            vStatusSending.goneIf(model.status != OutgoingMessage.Status.SENDING)
            ivStatusSent.goneIf(model.status != OutgoingMessage.Status.SENT)
            ivStatusReceived.goneIf(model.status != OutgoingMessage.Status.READ)
            ivStatusError.goneIf(model.status != OutgoingMessage.Status.FAILED)
            vgDateAndOwnerNameContainer.goneIf(model.nameAndDateVisible.not())

            // The listener is replaced on every bind, so a recycled holder reports the model it
            // currently shows.
            ivImage.setOnClickListener { onClick(model) }
        }
    }

    private fun ImageView.setPhoto(imageUrl: String) {
        // A new ObjectKey built from the current time goes into the request's cache key on each
        // call, so a result cached by an earlier load does not match. The same drawable serves as
        // placeholder while loading and as the image on failure.
        GlideApp.with(this)
            .asBitmap()
            .load(imageUrl)
            .placeholder(R.drawable.rectangle_fill_f0f0f0_radius_20dp)
            .error(R.drawable.rectangle_fill_f0f0f0_radius_20dp)
            .signature(ObjectKey(System.currentTimeMillis()))
            .into(object : BitmapImageViewTarget(this) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    // The compressed bitmap, not the original, is both measured for orientation
                    // and handed on for display.
                    val compressed = resource.compress(COMPRESS_QUALITY_PERCENT)
                    setImageViewOrientation(
                        resource = compressed,
                        target = this@setPhoto,
                    )
                    // The base target sets the bitmap on the view; without this call the image
                    // would stay on the placeholder.
                    super.onResourceReady(compressed, transition)
                }
            })
    }

    /** Устанавливает высоту и ширину вью согласно равномерно трансформируемой области */
    fun setImageViewOrientation(resource: Bitmap, target: ImageView) {
        // Both sizes are passed through dp with the view's context and then used directly as
        // layout params. For example, a 400x300 bitmap gets width from MAX_SIZE_PX and height from
        // MIN_SIZE_PX, a 300x400 bitmap gets the reverse, and a square bitmap takes the landscape
        // branch.
        val maxPx = MAX_SIZE_PX.dp(target.context)
        val minPx = MIN_SIZE_PX.dp(target.context)

        // Изображение в ландшафтной или квадратной ориентации
        if (resource.width >= resource.height) {
            target.layoutParams.height = minPx
            target.layoutParams.width = maxPx
        } else { // Изображение в портретной
            target.layoutParams.height = maxPx
            target.layoutParams.width = minPx
        }
    }

    /**
     * These are the size and quality inputs that setPhoto and setImageViewOrientation use.
     */
    companion object {
        /** Минимальный offset соотвествующие меньшей стороне изображения */
        const val MIN_SIZE_PX = 160

        /** Максимальный offset соотвествующий большей стороне изображения */
        const val MAX_SIZE_PX = 240

        /** Качество компрессии изображения */
        const val COMPRESS_QUALITY_PERCENT = 50
    }
}
