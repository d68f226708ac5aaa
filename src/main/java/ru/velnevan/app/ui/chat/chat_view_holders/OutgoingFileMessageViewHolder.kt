/*
 * Renders one outgoing file message in a chat list and starts its download on tap. bind records
 * the model, shows a download arrow, a spinner or a file-type icon according to downloadingStatus,
 * paints the bubble with the theme colour and the message's corner radii, and shows only the
 * status mark that matches model.status. Tapping the bubble either passes an already downloaded
 * file to onClick or starts a download. The download writes its status and localFile back into the
 * model, so a later bind shows the result. boundModel lets the download callback skip view updates
 * once the holder shows a different message.
 */
package ru.velnevan.app.ui.chat.chat_view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.models.data.chat.ChatFile
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.download_file.DownloadFileService
import ru.velnevan.app.ui.chat.ChatMessagePresModel
import ru.velnevan.app.ui.chat.DownloadStatus
import ru.velnevan.app.ui.chat.OutgoingMessage
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.visible
import kotlin.collections.listOf

/**
 * Inflates its own item layout from the parent's context, and gets its services through Koin
 * because it implements KoinComponent.
 */
class OutgoingFileMessageViewHolder(
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.i_chat_outgoing_file_message, parent, false)
), KoinComponent {

    private val downloadFileService by inject<DownloadFileService>()
    private val themeRepository by inject<ThemeRepository>()
    /**
     * Called only when the bubble is tapped while the file is DOWNLOADED; by default it does
     * nothing.
     */
    var onClick: (ChatMessagePresModel) -> Unit = {}

    /**
     * Last model given to bind; the download callback compares against it by identity to tell
     * whether this holder still shows that message.
     */
    private var boundModel: ChatMessagePresModel.OutgoingFile? = null

    private val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
    private val pbLoadFile: MaterialProgressBar = itemView.findViewById(R.id.pbLoadFile)
    private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    private val vgTextContainer: ViewGroup = itemView.findViewById(R.id.vgTextContainer)
    private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
    private val tvName: TextView = itemView.findViewById(R.id.tvName)
    private val vStatusSending: View = itemView.findViewById(R.id.vStatusSending)
    private val ivStatusSent: ImageView = itemView.findViewById(R.id.ivStatusSent)
    private val ivStatusReceived: ImageView = itemView.findViewById(R.id.ivStatusReceived)
    private val ivStatusError: ImageView = itemView.findViewById(R.id.ivStatusError)
    private val vgDateAndOwnerNameContainer: ViewGroup =
        itemView.findViewById(R.id.vgDateAndOwnerNameContainer)

    fun bind(model: ChatMessagePresModel.OutgoingFile) {
        boundModel = model
        when (model.downloadingStatus) {
            DownloadStatus.NOT_DOWNLOADED -> {
                ivIcon.visible()
                pbLoadFile.gone()
                ivIcon.setImageResource(R.drawable.ic_arrow_down)
                ivIcon.setBackgroundResource(R.drawable.oval_fill_coal6)
            }
            // Only visibility changes here; ivIcon keeps whatever image and background it had
            // before.
            DownloadStatus.DOWNLOADING -> {
                ivIcon.gone()
                pbLoadFile.visible()
            }
            DownloadStatus.DOWNLOADED -> {
                ivIcon.visible()
                pbLoadFile.gone()
                ivIcon.setImageResource(
                    when (model.fileType) {
                        ChatFile.FileType.DOC -> R.drawable.ic_file_doc
                        ChatFile.FileType.PDF -> R.drawable.ic_file_pdf
                        ChatFile.FileType.XLS -> R.drawable.ic_file_xls
                        ChatFile.FileType.DICOM -> R.drawable.ic_file_dicom
                        else -> R.drawable.ic_file_unknown
                    }
                )
                // Clearing the background drops the oval set for the NOT_DOWNLOADED state, so the
                // file icon stands alone when the holder is reused.
                ivIcon.background = null
            }
        }
        tvTitle.text = model.fileName

        // A new drawable is built on every bind. The theme's LEAD2 colour is used, falling back to
        // the lead_2 resource when the theme has none.
        GradientDrawable().apply {
            val color = themeRepository.findColor(ColorCodes.LEAD2)
                ?: itemView.context.getColorCompat(R.color.lead_2)
            setColor(color)
            cornerRadii = model.messageBackgroundCorners
                .getArray(itemView.context)
        }.also { vgTextContainer.background = it }

        tvDate.text = model.date
        tvName.text = model.owner.name
        // Each mark is hidden unless its status matches, so SENT leaves only ivStatusSent visible
        // and any other status value shows none.
        vStatusSending.goneIf(model.status != OutgoingMessage.Status.SENDING)
        ivStatusSent.goneIf(model.status != OutgoingMessage.Status.SENT)
        ivStatusReceived.goneIf(model.status != OutgoingMessage.Status.READ)
        ivStatusError.goneIf(model.status != OutgoingMessage.Status.FAILED)
        vgDateAndOwnerNameContainer.goneIf(!model.nameAndDateVisible)

        // The listener captures this bind's model. A tap while DOWNLOADING matches neither branch
        // and does nothing.
        vgTextContainer.setOnClickListener {
            if (model.downloadingStatus == DownloadStatus.DOWNLOADED) {
                onClick(model)
            } else if (model.downloadingStatus == DownloadStatus.NOT_DOWNLOADED) {
                // The status is switched before the animation, so a second tap or a rebind in the
                // meantime sees DOWNLOADING and starts no second download.
                model.downloadingStatus = DownloadStatus.DOWNLOADING
                goneAndShowAnimation(
                    goneViews = listOf(ivIcon),
                    visibleViews = listOf(pbLoadFile),
                    goneDuration = 150L,
                    visibleDuration = 150L
                ) {
                    // The file name is prefixed with the message id, so id 42 and "scan.pdf" give
                    // "42_scan.pdf", which keeps same-named files from different messages apart.
                    downloadFileService.downloadFile(
                        url = model.fileUrl,
                        fileName = "${model.id}_${model.fileName}",
                        completeCallback = callback@{ file ->
                            model.downloadingStatus = if (file != null) {
                                DownloadStatus.DOWNLOADED
                            } else {
                                DownloadStatus.NOT_DOWNLOADED
                            }
                            model.localFile = file
                            // If the holder was rebound to another message, its views belong to
                            // that message and must not be touched.
                            if (boundModel !== model) return@callback
                            if (file != null) {
                                ivIcon.setImageResource(
                                    when (model.fileType) {
                                        ChatFile.FileType.DOC -> R.drawable.ic_file_doc
                                        ChatFile.FileType.PDF -> R.drawable.ic_file_pdf
                                        ChatFile.FileType.XLS -> R.drawable.ic_file_xls
                                        ChatFile.FileType.DICOM -> R.drawable.ic_file_dicom
                                        else -> R.drawable.ic_file_unknown
                                    }
                                )
                                ivIcon.background = null
                            } else {
                                ivIcon.setImageResource(R.drawable.ic_arrow_down)
                                ivIcon.setBackgroundResource(R.drawable.oval_fill_coal6)
                            }
                            // Reverses the earlier swap, hiding the spinner and revealing the icon
                            // that was just set.
                            goneAndShowAnimation(
                                goneViews = listOf(pbLoadFile),
                                visibleViews = listOf(ivIcon),
                                goneDuration = 150L,
                                visibleDuration = 150L
                            )
                        }
                    )
                }
            }
        }
    }
}
