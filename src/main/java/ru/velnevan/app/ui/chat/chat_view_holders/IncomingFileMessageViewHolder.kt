/*
 * Shows an incoming file message in a chat list, with the sender's avatar, the file name, the date
 * and an icon that reflects the download state, and starts a download when tapped. The constructor
 * builds the themed avatar background once. `bind` refills every view from the model each time the
 * row is reused and remembers that model. Tapping a file that is not downloaded sets the model to
 * DOWNLOADING, swaps the icon for a progress bar and calls DownloadFileService. Its callback
 * writes the result into the model and redraws only if the holder still shows that same model.
 */
package ru.velnevan.app.ui.chat.chat_view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.models.data.chat.ChatFile
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.download_file.DownloadFileService
import ru.velnevan.app.ui.chat.ChatMessagePresModel
import ru.velnevan.app.ui.chat.DownloadStatus
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.visible

class IncomingFileMessageViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater
            .from(parent.context)
            .inflate(R.layout.i_chat_incoming_file_message, parent, false),
    ),
    KoinComponent {

    /**
     * Koin resolves these lazily on first access, which happens in the init block below.
     */
    private val downloadFileService: DownloadFileService by inject()
    private val themeRepository: ThemeRepository by inject()

    /**
     * Called only when a file is already DOWNLOADED. The default does nothing, so taps are ignored
     * until a caller assigns a handler.
     */
    var onClick: (ChatMessagePresModel) -> Unit = {}

    /**
     * The download callback compares this by identity with its captured model, so it skips view
     * updates once the holder is recycled.
     */
    private var boundModel: ChatMessagePresModel.IncomingFile? = null

    private val vgAvatarWrapper = itemView.findViewById<ViewGroup>(R.id.vgAvatarWrapper)
    private val ivAvatarPlaceholder = itemView.findViewById<ImageView>(R.id.ivAvatarPlaceholder)
    private val ivOwnerAvatar = itemView.findViewById<ImageView>(R.id.ivOwnerAvatar)
    private val ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)
    private val pbLoadFile = itemView.findViewById<MaterialProgressBar>(R.id.pbLoadFile)

    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val vgTextContainer = itemView.findViewById<ViewGroup>(R.id.vgTextContainer)
    private val tvOwnerName = itemView.findViewById<TextView>(R.id.tvOwnerName)
    private val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
    private val vgDateAndOwnerNameContainer = itemView.findViewById<ViewGroup>(R.id.vgDateAndOwnerNameContainer)


    /**
     * Theme colours win. When the repository has no colour for a code, the bundled resource colour
     * is used instead.
     */
    init {
        val dr = GradientDrawable()
        dr.shape = GradientDrawable.OVAL
        dr.setColor(
            themeRepository.findColor(ColorCodes.LEAD1)
                ?: itemView.context.getColorCompat(R.color.lead_1)
        )
        vgAvatarWrapper.background = dr
        ivAvatarPlaceholder.setTintColor(themeRepository.findColor(ColorCodes.LEAD2) ?: itemView.context.getColorCompat(R.color.lead_2))
    }

    fun bind(model: ChatMessagePresModel.IncomingFile) {
        boundModel = model
        // Clearing any pending Glide request stops a previous row's avatar from arriving in this
        // reused view. The null drawable blanks the view when the new owner has no avatar.
        GlideApp.with(itemView.context).clear(ivOwnerAvatar)
        ivOwnerAvatar.setImageDrawable(null)
        if (model.owner.avatar != null)
            GlideApp
                .with(itemView.context)
                .load(model.owner.avatar)
                .override(40.dp(itemView.context))
                .circleCrop()
                .into(ivOwnerAvatar)
        // Invisible rather than gone keeps the avatar's space, so message bubbles stay aligned
        // when the avatar is hidden.
        ivOwnerAvatar.invisibleIf(!model.ownerAvatarVisible)

        // Status is read from the model, so a row rebound mid-download still shows the progress
        // bar.
        when (model.downloadingStatus) {
            DownloadStatus.DOWNLOADED -> {
                ivIcon.visible()
                pbLoadFile.gone()
                // Any file type not listed, including values added later, falls back to
                // ic_file_unknown.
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
            }
            DownloadStatus.NOT_DOWNLOADED -> {
                ivIcon.visible()
                pbLoadFile.gone()
                ivIcon.setImageResource(R.drawable.ic_arrow_down)
                ivIcon.setBackgroundResource(R.drawable.oval_fill_coal6)
            }
            DownloadStatus.DOWNLOADING -> {
                ivIcon.gone()
                pbLoadFile.visible()
            }
        }
        tvTitle.text = model.fileName
        // A new drawable is built on every bind so rows never share background state, and the
        // corner radii come from the model.
        vgTextContainer.background = GradientDrawable().apply {
            setColor(themeRepository.findColor(ColorCodes.COAL2) ?: itemView.context.getColorCompat(R.color.coal_2))
            cornerRadii = model.messageBackgroundCorners.getArray(itemView.context)
        }
        tvOwnerName.text = model.owner.name
        tvDate.text = model.date
        vgDateAndOwnerNameContainer.goneIf(!model.nameAndDateVisible)
        // The listener captures this bind's model. Taps while DOWNLOADING match neither branch, so
        // repeated taps never start a second download.
        vgTextContainer.setOnClickListener {
            if (model.downloadingStatus == DownloadStatus.DOWNLOADED)
                onClick(model)
            else if (model.downloadingStatus == DownloadStatus.NOT_DOWNLOADED) {
                // The status changes before the 150 ms animation, so a rebind or a tap during the
                // fade already sees DOWNLOADING.
                model.downloadingStatus = DownloadStatus.DOWNLOADING
                goneAndShowAnimation(
                    listOf(ivIcon),
                    listOf(pbLoadFile),
                    150,
                    150
                ) {
                    // Prefixing the message id keeps identical file names apart. For example, id 7
                    // with "a.pdf" is saved as "7_a.pdf".
                    downloadFileService.downloadFile(
                        model.fileUrl,
                        "${model.id}_${model.fileName}"
                    ) { file ->
                        model.downloadingStatus =
                            if (file != null) DownloadStatus.DOWNLOADED else DownloadStatus.NOT_DOWNLOADED
                        model.localFile = file
                        // A holder rebound to another message keeps that message's state.
                        if (boundModel !== model) return@downloadFile
                        // The file-type icon is set first and is then replaced by the download
                        // arrow on failure, matching the two states in bind.
                        ivIcon.apply {
                            setImageResource(
                                when (model.fileType) {
                                    ChatFile.FileType.DOC -> R.drawable.ic_file_doc
                                    ChatFile.FileType.PDF -> R.drawable.ic_file_pdf
                                    ChatFile.FileType.XLS -> R.drawable.ic_file_xls
                                    ChatFile.FileType.DICOM -> R.drawable.ic_file_dicom
                                    else -> R.drawable.ic_file_unknown
                                }
                            )
                            background = null
                            if (file == null) {
                                setImageResource(R.drawable.ic_arrow_down)
                                setBackgroundResource(R.drawable.oval_fill_coal6)
                            }
                        }
                        // The reverse animation hides the progress bar and brings back the updated
                        // icon.
                        goneAndShowAnimation(
                            listOf(pbLoadFile),
                            listOf(ivIcon),
                            150,
                            150
                        )
                    }
                }
            }
        }
    }
}
