/*
 * Turns a list of chat messages into presentation models for the chat screen. map first drops
 * service messages that are not in ALLOWED_SERVICE_MESSAGES and orders the rest newest-first by
 * id. It then picks one creator per message based on the service tag, the attachment and whether
 * userType is "client". Each creator receives the chronologically next message so it can decide
 * whether the bubble shows name and date. Creators also fill in formatted dates, the mapped send
 * status and, for files, the local download state. The formatter and download service come from
 * Koin and are shared by all creators.
 */
package ru.velnevan.app.ui.main.chat_assistant

import java.util.Locale

import org.joda.time.LocalDateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.chat.ChatFile
import ru.velnevan.app.models.data.chat.ChatMessage
import ru.velnevan.app.models.services.download_file.DownloadFileService
import ru.velnevan.app.models.services.formatter.DateTimeFormatter

class ChatMessagesToPresModelMapper : KoinComponent {
    /**
     * Both dependencies are resolved lazily by Koin on first use, so Koin must be started before
     * map runs. The formatter is used by every creator through formatDate, and directly by
     * createIncomingImage.
     */
    private val dateTimeFormatter: DateTimeFormatter by inject()
    private val downloadFileService: DownloadFileService by inject()

    fun map(from: List<ChatMessage>): List<ChatMessagePresModel> {
        // A message is kept when it has no service tag and is not from a "service" user, or when
        // its tag is allowed. For example, "visible-service" is kept even with userType "service",
        // while an empty tag with userType "service" is dropped, as is any tag outside the list.
        val filteredMessages = from
                .filter {
                    (it.serviceMessage.isNullOrEmpty() && it.userType != "service") ||
                            ALLOWED_SERVICE_MESSAGES.contains(it.serviceMessage)
                }
                .sortedWith(Comparator { t1, t2 ->
                    var res = if (t1.id == null && t2.id == null) 0 else -1
                    // Sorts ascending by id, with null ids placed after non-null ones. When both
                    // ids are null the result is 0. asReversed then puts null-id messages first,
                    // followed by the rest in descending id order.
                    if (t1.id != null || t2.id != null) {
                        if (t1.id == null && t2.id != null) {
                            res = 1
                        } else if (t1.id == null || t2.id != null) {
                            // Reaching here means both ids are non-null, because the null/non-null
                            // pairs were handled above, so the !! cannot throw. A non-null t1 with
                            // a null t2 keeps -1.
                            res = t1.id!!.compareTo(t2.id!!)
                        }
                    }

                    res
                })
                .asReversed()

        val list = mutableListOf<ChatMessagePresModel>()
        filteredMessages.forEachIndexed { index, message ->
            // The list is newest-first, so the previous index holds the chronologically next message
            val prevMessage = filteredMessages.getOrNull(index - 1)
            val nextMessage = filteredMessages.getOrNull(index + 1)
            // Branch order decides the model: service tags win over attachments, and pictures are
            // checked before other files. A kept "telemed-patient-end-order" message has no branch
            // of its own, so it falls through to the file or text cases according to userType.
            val model =
                    if (message.serviceMessage == "telemed-doctor-start-order") {
                        createIncomingDoctor(message)
                    } else if (message.serviceMessage == "buttonPayOrder") {
                        ChatMessagePresModel.PaymentButton(date = formatDate(message.dateInsert), orderId = message.message)
                    } else if (message.serviceMessage == "visible-service") {
                        ChatMessagePresModel.IncomingService(date = formatDate(message.dateInsert), text = message.message ?: "")
                    } else if (message.file?.isPicture == true) {
                        if (message.userType == "client") {
                            // prevMessage is passed as the creators' nextMessage because the list
                            // is in newest-first order.
                            createOutgoingImage(message, prevMessage)
                        } else {
                            createIncomingImage(message, prevMessage)
                        }
                    } else if (message.file != null) {
                        if (message.userType == "client") {
                            createOutgoingFile(message, prevMessage)
                        } else {
                            createIncomingFile(message, prevMessage)
                        }
                    } else if (message.userType == "client") {
                        createOutgoingText(message, prevMessage)
                    } else {
                        createIncomingText(message, prevMessage)
                    }
            list.add(model)
        }
        return list
    }

    /**
     * Gives an empty string both for a missing date and when the formatter returns null, so models
     * never hold a null date.
     */
    private fun formatDate(dateInsert: LocalDateTime?) = if (dateInsert == null) {
        ""
    } else {
        dateTimeFormatter.toHumanReadableFormat(dateInsert) ?: ""
    }

    /**
     * Doctor avatar, name and specialization are read from serviceData under the keys "photo",
     * "fio" and "spec". A missing map or key gives a null avatar and empty strings, while owner
     * still comes from the sender's own fields.
     */
    private fun createIncomingDoctor(message: ChatMessage): ChatMessagePresModel.IncomingDoctor {
        return ChatMessagePresModel.IncomingDoctor(
                id = message.realMessageId,
                clientId = message.userId,
                date = formatDate(message.dateInsert),
                owner = MessageOwnerPresModel(message.userPhoto, message.name ?: ""),
                avatar = message.serviceData?.get("photo"),
                doctorName = message.serviceData?.get("fio") ?: "",
                specialization = message.serviceData?.get("spec") ?: ""
        )
    }

    /**
     * nameAndDateVisible is true for the newest message or when the next message has a different
     * userId, so only the last bubble of a run shows its owner. Outgoing image and file group by
     * userId; the other creators group by userType.
     */
    private fun createOutgoingImage(message: ChatMessage, nextMessage: ChatMessage?): ChatMessagePresModel.OutgoingImage {
        return ChatMessagePresModel.OutgoingImage(
                id = message.realMessageId,
                clientId = message.userId,
                date = formatDate(message.dateInsert),
                owner = MessageOwnerPresModel(message.userPhoto, message.name ?: ""),
                nameAndDateVisible = nextMessage == null || nextMessage.userId != message.userId,
                imageUrl = message.file!!.path,
                status = mapStatus(message.status)
        )
    }

    private fun createIncomingImage(message: ChatMessage, nextMessage: ChatMessage?): ChatMessagePresModel.IncomingImage {
        return ChatMessagePresModel.IncomingImage(
                id = message.realMessageId,
                clientId = message.userId,
                date = message.dateInsert?.let { dateTimeFormatter.toHumanReadableFormat(it).lowercase(Locale.ROOT) } ?: "",
                nameAndDateVisible = nextMessage == null || nextMessage.userType != message.userType,
                imageUrl = message.file!!.path,
                ownerAvatarVisible = !message.userPhoto.isNullOrEmpty(),
                owner = MessageOwnerPresModel(message.userPhoto, message.name ?: "")
        )
    }

    private fun createIncomingFile(message: ChatMessage, nextMessage: ChatMessage?): ChatMessagePresModel.IncomingFile {
        return ChatMessagePresModel.IncomingFile(
                id = message.realMessageId,
                clientId = message.userId,
                date = formatDate(message.dateInsert),
                nameAndDateVisible = nextMessage == null || nextMessage.userType != message.userType,
                fileType = if (message.file!!.isDoc) {
                    ChatFile.FileType.DOC
                } else if (message.file!!.isXls) {
                    ChatFile.FileType.XLS
                } else if (message.file!!.isPdf) {
                    ChatFile.FileType.PDF
                } else if (message.file!!.isDicom) {
                    ChatFile.FileType.DICOM
                } else {
                    ChatFile.FileType.UNKNOWN
                },
                fileName = message.file!!.name,
                fileUrl = message.file!!.path,
                ownerAvatarVisible = !message.userPhoto.isNullOrEmpty(),
                owner = MessageOwnerPresModel(message.userPhoto, message.name ?: ""),
                messageBackgroundCorners = MessageBackgroundCorners(
                        rightBottom = 20,
                        leftTop = 20,
                        leftBottom = 20,
                        rightTop = 20,
                ),
                downloadingStatus = if (downloadFileService.getDownloadedFile(message.realMessageId + "_" + message.file?.name) == null) {
                    DownloadStatus.NOT_DOWNLOADED
                } else {
                    DownloadStatus.DOWNLOADED
                },
                localFile = downloadFileService.getDownloadedFile(message.realMessageId + "_" + message.file?.name)
        )
    }

    private fun createOutgoingFile(message: ChatMessage, nextMessage: ChatMessage?): ChatMessagePresModel.OutgoingFile {
        return ChatMessagePresModel.OutgoingFile(
                id = message.realMessageId,
                clientId = message.userId,
                date = formatDate(message.dateInsert),
                owner = MessageOwnerPresModel(message.userPhoto, message.name ?: ""),
                nameAndDateVisible = nextMessage == null || nextMessage.userId != message.userId,
                status = mapStatus(message.status),
                fileName = message.file!!.name,
                fileUrl = message.file!!.path,
                fileType = if (message.file!!.isDoc) {
                    ChatFile.FileType.DOC
                } else if (message.file!!.isXls) {
                    ChatFile.FileType.XLS
                } else if (message.file!!.isPdf) {
                    ChatFile.FileType.PDF
                } else if (message.file!!.isDicom) {
                    ChatFile.FileType.DICOM
                } else {
                    ChatFile.FileType.UNKNOWN
                },
                messageBackgroundCorners = MessageBackgroundCorners(
                        rightBottom = 20,
                        leftTop = 20,
                        leftBottom = 20,
                        rightTop = 20,
                ),
                downloadingStatus = if (downloadFileService.getDownloadedFile(message.realMessageId + "_" + message.file?.name) == null) {
                    DownloadStatus.NOT_DOWNLOADED
                } else {
                    DownloadStatus.DOWNLOADED
                },
                localFile = downloadFileService.getDownloadedFile(message.realMessageId + "_" + message.file?.name)
        )
    }

    private fun createOutgoingText(message: ChatMessage, nextMessage: ChatMessage?): ChatMessagePresModel.OutgoingText {
        return ChatMessagePresModel.OutgoingText(
                id = message.realMessageId,
                clientId = message.userId,
                text = message.message ?: "",
                nameAndDateVisible = nextMessage == null || nextMessage.userType != message.userType,
                date = formatDate(message.dateInsert),
                owner = MessageOwnerPresModel(message.userPhoto, message.name ?: ""),
                messageBackgroundCorners = MessageBackgroundCorners(
                        rightBottom = 20,
                        leftTop = 20,
                        leftBottom = 20,
                        rightTop = 20,
                ),
                status = mapStatus(message.status)
        )
    }

    private fun createIncomingText(message: ChatMessage, nextMessage: ChatMessage?): ChatMessagePresModel.IncomingText {
        return ChatMessagePresModel.IncomingText(
                id = message.realMessageId,
                clientId = message.userId,
                text = message.message ?: "",
                ownerAvatarVisible = !message.userPhoto.isNullOrEmpty(),
                nameAndDateVisible = nextMessage == null || nextMessage.userType != message.userType,
                date = formatDate(message.dateInsert),
                owner = MessageOwnerPresModel(message.userPhoto, message.name ?: ""),
                messageBackgroundCorners = MessageBackgroundCorners(
                        rightBottom = 20,
                        leftTop = 20,
                        leftBottom = 20,
                        rightTop = 20,
                )
        )
    }

    /**
     * RECEIVED is shown as SENT, and the other statuses map by name. The when has no else, so
     * adding a new ChatMessage.Status value makes this fail to compile until it is mapped.
     */
    private fun mapStatus(status: ChatMessage.Status): OutgoingMessage.Status {
        return when (status) {
            ChatMessage.Status.RECEIVED -> OutgoingMessage.Status.SENT
            ChatMessage.Status.READ -> OutgoingMessage.Status.READ
            ChatMessage.Status.FAILED -> OutgoingMessage.Status.FAILED
            ChatMessage.Status.SENDING -> OutgoingMessage.Status.SENDING
        }
    }

    companion object {
        /**
         * These service tags pass the filter in map, and any other non-empty serviceMessage is
         * dropped. Only three of them have their own model branch.
         */
        private val ALLOWED_SERVICE_MESSAGES = listOf(
                "telemed-doctor-start-order",
                "telemed-patient-end-order",
                "visible-service",
                "buttonPayOrder")
    }
}
