/*
 * Renders one outgoing chat file message in a RecyclerView row. It shows an icon or a progress
 * spinner for the download state, the file name in a themed rounded bubble, the date, the owner
 * name and a send-status marker. bind fills every view from a ChatMessagePresModel.OutgoingFile
 * and remembers it in boundModel. Tapping the bubble either passes a downloaded file to onClick or
 * starts a download through the injected service, which writes its result back into the model.
 * Because the result is stored in the model, a later rebind shows the right state even if this
 * holder was reused in the meantime.
 */
package ru.velnevan.app.ui.main.chat_assistant.chat_view_holders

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
import ru.velnevan.app.models.data.chat.ChatFile.FileType
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.download_file.DownloadFileService
import ru.velnevan.app.ui.main.chat_assistant.ChatMessagePresModel
import ru.velnevan.app.ui.main.chat_assistant.DownloadStatus
import ru.velnevan.app.ui.main.chat_assistant.OutgoingMessage
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.visible

/**
 * The row layout is inflated with attachToRoot false, because RecyclerView attaches the view
 * itself. KoinComponent lets the by inject() fields below resolve their dependencies.
 */
class OutgoingFileMessageViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.i_chat_outgoing_file_message, parent, false)
    ), KoinComponent {
    private val downloadFileService: DownloadFileService by inject()
    private val themeRepository: ThemeRepository by inject()

    /**
     * The default does nothing. It is called only when a tapped message is already DOWNLOADED.
     */
    var onClick: (ChatMessagePresModel) -> Unit = {}
    internal val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
    internal val pbLoadFile: MaterialProgressBar = itemView.findViewById(R.id.pbLoadFile)
    private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    private val vgTextContainer: ViewGroup = itemView.findViewById(R.id.vgTextContainer)
    private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
    private val tvName: TextView = itemView.findViewById(R.id.tvName)
    private val vStatusSending: View = itemView.findViewById(R.id.vStatusSending)
    private val ivStatusSent: ImageView = itemView.findViewById(R.id.ivStatusSent)
    private val ivStatusReceived: ImageView = itemView.findViewById(R.id.ivStatusReceived)
    private val ivStatusError: ImageView = itemView.findViewById(R.id.ivStatusError)
    private val vgDateAndOwnerNameContainer: ViewGroup = itemView.findViewById(R.id.vgDateAndOwnerNameContainer)
    /**
     * The model most recently passed to bind. The download callback compares it by identity, so a
     * recycled holder never shows another item's result.
     */
    private var boundModel: ChatMessagePresModel.OutgoingFile? = null

    fun bind(model: ChatMessagePresModel.OutgoingFile) {
        boundModel = model
        with(itemView) {
            // NOT_DOWNLOADED shows a download arrow on an oval, DOWNLOADED shows a file-type icon
            // with no background, and DOWNLOADING shows only the spinner.
            when (model.downloadingStatus) {
                DownloadStatus.NOT_DOWNLOADED -> {
                    ivIcon.visible()
                    pbLoadFile.gone()
                    ivIcon.setImageResource(R.drawable.ic_arrow_down)
                    ivIcon.setBackgroundResource(R.drawable.oval_fill_coal6)
                }
                DownloadStatus.DOWNLOADED -> {
                    ivIcon.visible()
                    pbLoadFile.gone()
                    ivIcon.setImageResource(
                        when (model.fileType) {
                            FileType.DOC -> R.drawable.ic_file_doc
                            FileType.PDF -> R.drawable.ic_file_pdf
                            FileType.XLS -> R.drawable.ic_file_xls
                            FileType.DICOM -> R.drawable.ic_file_dicom
                            else -> R.drawable.ic_file_unknown
                        }
                    )
                    ivIcon.background = null
                }
                DownloadStatus.DOWNLOADING -> {
                    ivIcon.gone()
                    pbLoadFile.visible()
                }
            }
            tvTitle.text = model.fileName

            // A new drawable is built on each bind. It uses the theme's LEAD2 colour when the
            // repository has one, and otherwise the bundled lead_2 colour. Its corner radii come
            // from the model, so each message can have its own shape.
            vgTextContainer.background = GradientDrawable().apply {
                setColor(
                    themeRepository.findColor(ColorCodes.LEAD2) ?: context.getColorCompat(R.color.lead_2)
                )
                cornerRadii =
                    model.messageBackgroundCorners.getArray(context)
            }

            tvDate.text = model.date
            tvName.text = model.owner.name
            // At most one status view stays visible for SENDING, SENT, READ or FAILED. For any
            // other status, all four are hidden.
            vStatusSending.goneIf(model.status != OutgoingMessage.Status.SENDING)
            ivStatusSent.goneIf(model.status != OutgoingMessage.Status.SENT)
            ivStatusReceived.goneIf(model.status != OutgoingMessage.Status.READ)
            ivStatusError.goneIf(model.status != OutgoingMessage.Status.FAILED)
            vgDateAndOwnerNameContainer.goneIf(!model.nameAndDateVisible)

            // Opens a downloaded file, or starts downloading it on first tap
            vgTextContainer.setOnClickListener {
                // The status is read at tap time, so taps during DOWNLOADING do nothing.
                if (model.downloadingStatus == DownloadStatus.DOWNLOADED) {
                    this@OutgoingFileMessageViewHolder.onClick(model)
                } else if (model.downloadingStatus == DownloadStatus.NOT_DOWNLOADED) {
                    // The status is set before the animation starts, so a second tap during the
                    // fade cannot start a second download.
                    model.downloadingStatus = DownloadStatus.DOWNLOADING
                    // Fades the icon out and the spinner in over 150 ms each. The download is
                    // started from the trailing block.
                    goneAndShowAnimation(listOf(ivIcon), listOf(pbLoadFile), 150L, 150L) {
                        // The local name joins the id and the file name, so message 42 with
                        // report.pdf becomes 42_report.pdf. This keeps same-named files from
                        // different messages apart.
                        downloadFileService.downloadFile(
                            model.fileUrl,
                            "${model.id}_${model.fileName}"
                        ) { file ->
                            model.downloadingStatus =
                                if (file != null) DownloadStatus.DOWNLOADED else DownloadStatus.NOT_DOWNLOADED
                            // The model is updated before the identity check, so the result
                            // persists even if this row now shows another message. A null file
                            // goes back to NOT_DOWNLOADED, so the user can tap to retry.
                            model.localFile = file
                            // If the holder has been rebound to another model, its views belong to
                            // that item and must not be touched.
                            if (boundModel !== model) return@downloadFile

                            if (file == null) {
                                ivIcon.setImageResource(R.drawable.ic_arrow_down)
                                ivIcon.setBackgroundResource(R.drawable.oval_fill_coal6)
                            } else {
                                when (model.fileType) {
                                    FileType.DOC -> ivIcon.setImageResource(R.drawable.ic_file_doc)
                                    FileType.PDF -> ivIcon.setImageResource(R.drawable.ic_file_pdf)
                                    FileType.XLS -> ivIcon.setImageResource(R.drawable.ic_file_xls)
                                    FileType.DICOM -> ivIcon.setImageResource(R.drawable.ic_file_dicom)
                                    else -> ivIcon.setImageResource(R.drawable.ic_file_unknown)
                                }
                                ivIcon.background = null
                            }
                            // Runs on both success and failure, fading the spinner out and the
                            // updated icon back in.
                            goneAndShowAnimation(listOf(pbLoadFile), listOf(ivIcon), 150L, 150L)
                        }
                    }
                }
            }
        }
    }
}
