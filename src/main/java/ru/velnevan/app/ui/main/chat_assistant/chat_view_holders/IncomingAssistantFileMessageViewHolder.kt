/*
 * Renders an incoming chat file message in a RecyclerView row and drives its download. The
 * constructor inflates the row, finds its views and themes the avatar circle once. bind then fills
 * the row from an IncomingFile model and installs a click handler. Tapping a file that is not yet
 * downloaded sets the model's downloadingStatus to DOWNLOADING, swaps the icon for a progress bar
 * and asks DownloadFileService for the file. The callback writes the result into the model, and
 * only updates the views if this holder is still bound to that model. Tapping a file that is
 * already downloaded hands the model to onClick.
 */
package ru.velnevan.app.ui.main.chat_assistant.chat_view_holders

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
import ru.velnevan.app.ui.main.chat_assistant.ChatMessagePresModel
import ru.velnevan.app.ui.main.chat_assistant.DownloadStatus
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.visible

class IncomingAssistantFileMessageViewHolder(
    parent: ViewGroup
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_chat_incoming_file_message, parent, false)),
        KoinComponent{

    /**
     * Both are resolved lazily through Koin: themeRepository is first used in init, while
     * downloadFileService is first used on a download tap.
     */
    private val downloadFileService by inject<DownloadFileService>()
    private val themeRepository: ThemeRepository by inject()
    /**
     * Called only when a tap hits a file already marked DOWNLOADED, and does nothing until the
     * adapter assigns it.
     */
    var onClick: (ChatMessagePresModel) -> Unit = { }
    /**
     * The model from the most recent bind; the download callback compares against it by identity
     * to detect that the row was recycled.
     */
    private var boundModel: ChatMessagePresModel.IncomingFile? = null

    private val vgAvatarWrapper: ViewGroup
    private val ivAvatarPlaceholder: ImageView
    private val ivOwnerAvatar: ImageView
    private val ivIcon: ImageView
    private val pbLoadFile: MaterialProgressBar
    private val tvTitle: TextView
    private val vgTextContainer: ViewGroup
    private val tvOwnerName: TextView
    private val tvDate: TextView
    private val vgDateAndOwnerNameContainer: ViewGroup

    init{
        vgAvatarWrapper = itemView.findViewById(R.id.vgAvatarWrapper)
        ivAvatarPlaceholder = itemView.findViewById(R.id.ivAvatarPlaceholder)
        ivOwnerAvatar = itemView.findViewById(R.id.ivOwnerAvatar)
        ivIcon = itemView.findViewById(R.id.ivIcon)
        pbLoadFile = itemView.findViewById(R.id.pbLoadFile)
        tvTitle = itemView.findViewById(R.id.tvTitle)
        vgTextContainer = itemView.findViewById(R.id.vgTextContainer)
        tvOwnerName = itemView.findViewById(R.id.tvOwnerName)
        tvDate = itemView.findViewById(R.id.tvDate)
        vgDateAndOwnerNameContainer = itemView.findViewById(R.id.vgDateAndOwnerNameContainer)

        val avatarOvalDrawable = GradientDrawable()
        avatarOvalDrawable.shape = GradientDrawable.OVAL
        // findColor may return null when the theme lacks the code, and then the bundled resource
        // color is used; every themed color in this class follows this pattern.
        val themeOvalColor = themeRepository.findColor(ColorCodes.LEAD1)
            ?: itemView.context.getColorCompat(R.color.lead_1)
        avatarOvalDrawable.setColor(themeOvalColor)
        vgAvatarWrapper.background = avatarOvalDrawable

        val themeColor = themeRepository.findColor(ColorCodes.LEAD2)
            ?: itemView.context.getColorCompat(R.color.lead_2)
        ivAvatarPlaceholder.setTintColor(themeColor)
    }

    fun bind(model: ChatMessagePresModel.IncomingFile){
        boundModel = model
        // Clearing cancels any avatar load still pending from an earlier binding of this recycled
        // view, so an old image cannot land after the new one.
        GlideApp.with(itemView.context).clear(ivOwnerAvatar)
        ivOwnerAvatar.setImageDrawable(null)
        if(model.owner.avatar != null) {
            // Decodes the avatar at 40dp and crops it to a circle; with a null avatar the image
            // view stays empty.
            GlideApp
                .with(itemView.context)
                .load(model.owner.avatar)
                .override(40.dp(itemView.context))
                .circleCrop()
                .into(ivOwnerAvatar)
        }
        // Only the avatar image is toggled here; the themed circle and the placeholder behind it
        // are left as they are.
        ivOwnerAvatar.invisibleIf(!model.ownerAvatarVisible)

        // The icon state follows the status stored on the model, so a row rebound during a
        // download still shows its progress bar.
        when(model.downloadingStatus){

            DownloadStatus.NOT_DOWNLOADED -> {
                ivIcon.visible()
                pbLoadFile.gone()
                ivIcon.setImageResource(R.drawable.ic_arrow_down)
                ivIcon.setBackgroundResource(R.drawable.oval_fill_coal6)
            }
            DownloadStatus.DOWNLOADED -> {
                ivIcon.visible()
                pbLoadFile.gone()
                // The same type-to-icon mapping appears in the download callback, and both copies
                // must be changed together.
                val iconDrawable = when(model.fileType){
                    ChatFile.FileType.PDF -> R.drawable.ic_file_pdf
                    ChatFile.FileType.DOC -> R.drawable.ic_file_doc
                    ChatFile.FileType.XLS -> R.drawable.ic_file_xls
                    ChatFile.FileType.DICOM -> R.drawable.ic_file_dicom
                    else -> R.drawable.ic_file_unknown
                }
                ivIcon.setImageResource(iconDrawable)
                ivIcon.background = null
            }
            DownloadStatus.DOWNLOADING -> {
                ivIcon.gone()
                pbLoadFile.visible()
            }
        }


        tvTitle.text = model.fileName

        val bgDrawable = GradientDrawable()
        val color = themeRepository.findColor(ColorCodes.COAL2)
            ?: itemView.context.getColorCompat(R.color.coal_2)
        bgDrawable.setColor(color)
        // GradientDrawable expects eight radii, an x/y pair for each corner, so getArray must
        // supply values in that layout.
        bgDrawable.cornerRadii = model.messageBackgroundCorners.getArray(itemView.context)
        vgTextContainer.background = bgDrawable

        tvOwnerName.text = model.owner.name
        tvDate.text = model.date
        vgDateAndOwnerNameContainer.goneIf(!model.nameAndDateVisible)

        // The listener captures this bind's model and is replaced on every bind; taps while the
        // file is DOWNLOADING match neither branch and are ignored.
        vgTextContainer.setOnClickListener {

            if(model.downloadingStatus == DownloadStatus.DOWNLOADED){
                onClick(model)
            }else if(model.downloadingStatus == DownloadStatus.NOT_DOWNLOADED){

                    // The status is set before the request starts, so a second tap or a rebind
                    // during the animation already sees DOWNLOADING and cannot start another
                    // download.
                    model.downloadingStatus = DownloadStatus.DOWNLOADING
                    goneAndShowAnimation(listOf(ivIcon), listOf(pbLoadFile),
                            goneDuration = 150,
                            visibleDuration = 150){

                    // The request is made from the lambda passed to goneAndShowAnimation. The
                    // local name is prefixed with the message id, so id 42 and report.pdf give
                    // 42_report.pdf, which keeps files with the same name from different messages
                    // apart.
                    downloadFileService.downloadFile(url = model.fileUrl, fileName = "${model.id}_${model.fileName}"){

                        localFile ->

                        model.downloadingStatus = if(localFile  != null ){
                            DownloadStatus.DOWNLOADED
                        }else{
                            DownloadStatus.NOT_DOWNLOADED
                        }
                        // The model is updated even if the row was recycled, so the next bind of
                        // this message shows the result.
                        model.localFile = localFile
                        // The holder may have been rebound to another message; the next bind shows this one.
                        if (boundModel !== model) return@downloadFile
                        ivIcon.apply {
                            // On failure the arrow and round background of the NOT_DOWNLOADED
                            // state come back; the success path clears that background instead.
                            if (localFile == null) {
                                setImageResource(R.drawable.ic_arrow_down)
                                setBackgroundResource(R.drawable.oval_fill_coal6)
                                return@apply
                            }
                            val iconDrawable = when (model.fileType) {
                                ChatFile.FileType.PDF -> R.drawable.ic_file_pdf
                                ChatFile.FileType.DOC -> R.drawable.ic_file_doc
                                ChatFile.FileType.XLS -> R.drawable.ic_file_xls
                                ChatFile.FileType.DICOM -> R.drawable.ic_file_dicom
                                else -> R.drawable.ic_file_unknown
                            }
                            setImageResource(iconDrawable)
                            background = null
                        }
                        // Reverses the earlier animation and shows the updated icon in place of
                        // the progress bar, whether the download succeeded or failed.
                        goneAndShowAnimation(listOf(pbLoadFile), listOf(ivIcon),
                            goneDuration = 150,
                            visibleDuration = 150)
                    }

                }
            }

        }
    }
}
