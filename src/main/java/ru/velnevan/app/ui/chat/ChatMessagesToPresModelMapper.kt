/*
 * Turns raw chat messages into the view models the chat screen renders. map first drops service
 * messages outside a small allow-list, then orders the rest by id with the highest id first and
 * id-less messages ahead of all. It then picks one builder per message from its service tag, file
 * and sender type. Each builder also gets the message's neighbour in that ordered list, so name
 * and date show only where the sender type changes. Dates are formatted by the injected
 * DateTimeFormatter, and file views ask DownloadFileService whether a local copy already exists.
 */
package ru.velnevan.app.ui.chat

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.chat.ChatFile
import ru.velnevan.app.models.data.chat.ChatMessage
import ru.velnevan.app.models.services.download_file.DownloadFileService
import ru.velnevan.app.models.services.formatter.DateTimeFormatter

/**
 * Both services come through KoinComponent, so Koin must be started with definitions for
 * DateTimeFormatter and DownloadFileService.
 */
class ChatMessagesToPresModelMapper : KoinComponent {

    companion object {
        /**
         * Service tags that pass the filter in map. Only the first and third have their own
         * branch; a message tagged telemed-patient-end-order falls through to the generic file and
         * text branches like a user message.
         */
        private val ALLOWED_SERVICE_MESSAGES = listOf("telemed-doctor-start-order", "telemed-patient-end-order", "visible-service")
    }

    /**
     * Koin resolves this lazily on first access, so a missing definition fails at the first date
     * format, not when the mapper is created.
     */
    private val dateTimeFormatter : DateTimeFormatter by inject()

    /**
     * Used only by the file builders, to look up a downloaded copy by message id and file name.
     */
    private val downloadFileService: DownloadFileService by inject()

    /**
     * Returns a new list and leaves the input order untouched; an empty input gives an empty
     * result.
     */
    fun map(from : List<ChatMessage>) : List<ChatMessagePresModel> {
        // A message is kept when it has no service tag and its sender type is not service, or when
        // its tag is in the allow-list. An allow-listed tag is kept even if the sender type is
        // service.
        val messages = from.filter { message ->
            (message.serviceMessage.isNullOrEmpty() && message.userType != "service")
                    || ALLOWED_SERVICE_MESSAGES.contains(message.serviceMessage)
        }.sortedWith { previousMessage, currentMessage ->
            when {
                // Messages without an id sort after those with one; a positive result puts the
                // left item later.
                previousMessage.id == null && currentMessage.id != null -> {
                    1
                }

                // When both ids are present, they sort in ascending order.
                previousMessage.id != null && currentMessage.id != null -> {
                    previousMessage.id.compareTo(currentMessage.id)
                }

                // Two id-less messages compare equal, so the stable sort keeps their input order,
                // and asReversed then lists them in reverse input order.
                previousMessage.id == null && currentMessage.id == null -> {
                    0
                }

                else -> {
                    -1
                }
            }
        }.asReversed()

        // Because asReversed flips the ascending sort, the highest id comes first and id-less
        // messages lead. For example, ids 3, null, 1 sort to 1, 3, null and reverse to null, 3, 1.
        return messages.mapIndexed { index, message ->
            // The neighbour in the same filtered, sorted and reversed list
            val previousMessage = messages.getOrNull(index - 1)

            when {
                // The service tag is checked before the file and the sender type, so a
                // doctor-start message becomes a doctor card even if it carries a file.
                message.serviceMessage == "telemed-doctor-start-order" -> {
                    createIncomingDoctor(message)
                }

                // A visible service notice keeps only its date and text; a missing date or text
                // becomes an empty string.
                message.serviceMessage == "visible-service" -> {
                    ChatMessagePresModel.IncomingService(
                        message.dateInsert?.let { dateTimeFormatter.toHumanReadableFormat(it) } ?: "",
                        message.message ?: ""
                    )
                }

                else -> {
                    when {
                        // Pictures are tested before the generic file case because a picture also
                        // has a non-null file. Sender type client means outgoing; any other sender
                        // type renders as incoming.
                        message.file?.isPicture == true -> {

                            if (message.userType == "client") {
                                createOutgoingImage(message, previousMessage)
                            } else {
                                createIncomingImage(message, previousMessage)
                            }
                        }

                        message.file != null -> {
                            if (message.userType == "client") {
                                createOutgoingFile(message, previousMessage)
                            } else {
                                createIncomingFile(message, previousMessage)
                            }
                        }

                        // Only a message without a file reaches the text branches.
                        message.userType == "client" -> {
                            createOutgoingText(message, previousMessage)
                        }

                        else -> {
                            createIncomingText(message, previousMessage)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the card from the serviceData keys photo, spec and fio. A missing map or key gives a
     * null avatar and empty strings for the other two. No neighbour is passed in, so there is no
     * name-and-date flag.
     */
    private fun createIncomingDoctor(message: ChatMessage) : ChatMessagePresModel.IncomingDoctor {
        return ChatMessagePresModel.IncomingDoctor(
            id = message.realMessageId,
            clientId = message.userId,
            date = message.dateInsert?.let { dateTimeFormatter.toHumanReadableFormat(it) } ?: "",
            owner = MessageOwnerPresModel(
                avatar = message.userPhoto,
                name = message.name ?: ""
            ),
            avatar = message.serviceData?.get("photo"),
            specialization = message.serviceData?.get("spec") ?: "",
            doctorName = message.serviceData?.get("fio") ?: ""
        )
    }

    /**
     * Precondition: message.file must be non-null, which map guarantees by calling this only from
     * the picture branch. nameAndDateVisible is true when there is no previous message or its
     * sender type differs; sender types client, client, then another type give true, false, true.
     */
    private fun createOutgoingImage(
        message: ChatMessage,
        previousMessage: ChatMessage?
    ) : ChatMessagePresModel.OutgoingImage {
        return ChatMessagePresModel.OutgoingImage(
            id = message.realMessageId,
            clientId = message.userId,
            date = message.dateInsert?.let { dateTimeFormatter.toHumanReadableFormat(it) } ?: "",
            owner = MessageOwnerPresModel(
                avatar = message.userPhoto,
                name = message.name ?: ""
            ),
            imageUrl = message.file!!.path,
            nameAndDateVisible = previousMessage == null || previousMessage.userType != message.userType,
            status = mapStatus(message.status)
        )
    }

    /**
     * Unlike the outgoing image, the date string is lowercased and there is no delivery status.
     * The avatar is shown only when the sender has a non-empty photo.
     */
    private fun createIncomingImage(
        message: ChatMessage,
        previousMessage: ChatMessage?
    ) : ChatMessagePresModel.IncomingImage {
        return ChatMessagePresModel.IncomingImage(
            id = message.realMessageId,
            clientId = message.userId,
            date = message.dateInsert?.let { dateTimeFormatter.toHumanReadableFormat(it).lowercase() } ?: "",
            nameAndDateVisible = previousMessage == null || previousMessage.userType != message.userType,
            imageUrl = message.file!!.path,
            ownerAvatarVisible = !message.userPhoto.isNullOrEmpty(),
            owner = MessageOwnerPresModel(
                avatar = message.userPhoto,
                name = message.name ?: ""
            )
        )
    }

    /**
     * Needs a non-null file, as the image builders do. The file type is the first true flag in the
     * order DOC, XLS, PDF, DICOM, otherwise UNKNOWN, so a file flagged both PDF and DICOM shows as
     * PDF.
     */
    private fun createIncomingFile(
        message: ChatMessage,
        previousMessage: ChatMessage?
    ) : ChatMessagePresModel.IncomingFile {
        return ChatMessagePresModel.IncomingFile(
            id = message.realMessageId,
            clientId = message.userId,
            date = message.dateInsert?.let { dateTimeFormatter.toHumanReadableFormat(it) } ?: "",
            nameAndDateVisible = previousMessage == null || previousMessage.userType != message.userType,
            fileName = message.file!!.name,
            fileUrl = message.file!!.path,
            fileType = when {
                message.file!!.isDoc -> {
                    ChatFile.FileType.DOC
                }

                message.file!!.isXls -> {
                    ChatFile.FileType.XLS
                }

                message.file!!.isPdf -> {
                    ChatFile.FileType.PDF
                }

                message.file!!.isDicom -> {
                    ChatFile.FileType.DICOM
                }

                else -> {
                    ChatFile.FileType.UNKNOWN
                }
            },
            owner = MessageOwnerPresModel(
                avatar = message.userPhoto,
                name = message.name ?: ""
            ),
            ownerAvatarVisible = !message.userPhoto.isNullOrEmpty(),
            messageBackgroundCorners = MessageBackgroundCorners(
                rightBottom = 20,
                rightTop = 20,
                leftBottom = 20,
                leftTop = 20
            ),
            downloadingStatus = if (downloadFileService.getDownloadedFile(
                    "${message.realMessageId}_${message.file!!.name}"
                ) != null
            ) {
                // Chosen when the lookup key, the real message id and the file name joined by an
                // underscore, finds a file. For example, id 42 with scan.pdf gives 42_scan.pdf.
                // localFile below repeats the same lookup.
                DownloadStatus.DOWNLOADED
            } else {
                DownloadStatus.NOT_DOWNLOADED
            },
            localFile = downloadFileService.getDownloadedFile(
                "${message.realMessageId}_${message.file!!.name}"
            )
        )
    }

    /**
     * Uses the same file-type order and download lookup as the incoming file builder. It adds a
     * delivery status from mapStatus and has no avatar flag.
     */
    private fun createOutgoingFile(
        message: ChatMessage,
        previousMessage: ChatMessage?
    ) : ChatMessagePresModel.OutgoingFile {
        return ChatMessagePresModel.OutgoingFile(
            id = message.realMessageId,
            clientId = message.userId,
            date = message.dateInsert?.let { dateTimeFormatter.toHumanReadableFormat(it) } ?: "",
            owner = MessageOwnerPresModel(
                avatar = message.userPhoto,
                name = message.name ?: ""
            ),
            nameAndDateVisible = previousMessage == null || previousMessage.userType != message.userType,
            status = mapStatus(message.status),
            fileName = message.file!!.name,
            fileUrl = message.file!!.path,
            fileType = when {
                message.file!!.isDoc -> {
                    ChatFile.FileType.DOC
                }

                message.file!!.isXls -> {
                    ChatFile.FileType.XLS
                }

                message.file!!.isPdf -> {
                    ChatFile.FileType.PDF
                }

                message.file!!.isDicom -> {
                    ChatFile.FileType.DICOM
                }

                else -> {
                    ChatFile.FileType.UNKNOWN
                }
            },
            messageBackgroundCorners = MessageBackgroundCorners(
                rightBottom = 20,
                rightTop = 20,
                leftBottom = 20,
                leftTop = 20
            ),
            downloadingStatus = if (downloadFileService.getDownloadedFile(
                    "${message.realMessageId}_${message.file!!.name}"
                ) != null
            ) {
                DownloadStatus.DOWNLOADED
            } else {
                DownloadStatus.NOT_DOWNLOADED
            },
            localFile = downloadFileService.getDownloadedFile(
                "${message.realMessageId}_${message.file!!.name}"
            )
        )
    }

    /**
     * Outgoing text carries a delivery status, and a null message body becomes an empty string.
     */
    private fun createOutgoingText(
        message: ChatMessage,
        previousMessage: ChatMessage?
    ) : ChatMessagePresModel.OutgoingText {
        return ChatMessagePresModel.OutgoingText(
            id = message.realMessageId,
            clientId = message.userId,
            date = message.dateInsert?.let { dateTimeFormatter.toHumanReadableFormat(it) } ?: "",
            owner = MessageOwnerPresModel(
                avatar = message.userPhoto,
                name = message.name ?: ""
            ),
            text = message.message ?: "",
            nameAndDateVisible = previousMessage == null || previousMessage.userType != message.userType,
            messageBackgroundCorners = MessageBackgroundCorners(
                rightBottom = 20,
                rightTop = 20,
                leftBottom = 20,
                leftTop = 20
            ),
            status = mapStatus(message.status)
        )
    }

    /**
     * Incoming text has no status; its avatar flag depends on the sender having a non-empty photo.
     */
    private fun createIncomingText(
        message: ChatMessage,
        previousMessage: ChatMessage?
    ) : ChatMessagePresModel.IncomingText {
        return ChatMessagePresModel.IncomingText(
            id = message.realMessageId,
            clientId = message.userId,
            date = message.dateInsert?.let { dateTimeFormatter.toHumanReadableFormat(it) } ?: "",
            owner = MessageOwnerPresModel(
                avatar = message.userPhoto,
                name = message.name ?: ""
            ),
            text = message.message ?: "",
            ownerAvatarVisible = !message.userPhoto.isNullOrEmpty(),
            nameAndDateVisible = previousMessage == null || previousMessage.userType != message.userType,
            messageBackgroundCorners = MessageBackgroundCorners(
                rightBottom = 20,
                rightTop = 20,
                leftBottom = 20,
                leftTop = 20
            )
        )
    }

    /**
     * Converts the stored message state to the outgoing bubble status. The when has no else
     * branch, so adding a value to ChatMessage.Status will not compile until it is mapped here.
     */
    private fun mapStatus(status : ChatMessage.Status) : OutgoingMessage.Status {
        return when (status) {
            // RECEIVED is the only value renamed, shown as SENT; the other three map to the status
            // of the same name.
            ChatMessage.Status.RECEIVED -> {
                OutgoingMessage.Status.SENT
            }

            ChatMessage.Status.READ -> {
                OutgoingMessage.Status.READ
            }

            ChatMessage.Status.FAILED -> {
                OutgoingMessage.Status.FAILED
            }

            ChatMessage.Status.SENDING -> {
                OutgoingMessage.Status.SENDING
            }
        }
    }
}
