/*
 * Defines the view-side shapes of chat messages as a closed set of subclasses. Each is marked
 * incoming or outgoing through IncomingMessage or OutgoingMessage, so code can branch on
 * direction. All share an optional server id, an optional client id and a required date string.
 * Subclasses add owner, content and layout flags for how the bubble is drawn.
 */
package ru.velnevan.app.ui.chat

import java.io.File

import ru.velnevan.app.models.data.chat.ChatFile

/**
 * id and clientId default to null, so a message may carry either, both or neither.
 */
sealed class ChatMessagePresModel(
    val id: String? = null,
    val clientId: Long? = null,
    val date: String
) {

    class IncomingText(
        id: String? = null,
        clientId: Long? = null,
        date: String,
        val owner: MessageOwnerPresModel,
        val text: String,
        val ownerAvatarVisible: Boolean,
        val nameAndDateVisible: Boolean,
        val messageBackgroundCorners: MessageBackgroundCorners
    ) : ChatMessagePresModel(id, clientId, date), IncomingMessage

    class IncomingImage(
        id: String? = null,
        clientId: Long? = null,
        date: String,
        val owner: MessageOwnerPresModel,
        val imageUrl: String,
        val ownerAvatarVisible: Boolean,
        val nameAndDateVisible: Boolean
    ) : ChatMessagePresModel(id, clientId, date), IncomingMessage

    /**
     * downloadingStatus and localFile are var, so the same item can be updated in place rather
     * than rebuilt. localFile may be null.
     */
    class IncomingFile(
        id: String? = null,
        clientId: Long? = null,
        date: String,
        val owner: MessageOwnerPresModel,
        val fileType: ChatFile.FileType,
        val fileName: String,
        val fileUrl: String,
        val ownerAvatarVisible: Boolean,
        val nameAndDateVisible: Boolean,
        val messageBackgroundCorners: MessageBackgroundCorners,
        var downloadingStatus: DownloadStatus,
        var localFile: File?
    ) : ChatMessagePresModel(id, clientId, date), IncomingMessage

    /**
     * Carries a doctor card rather than message text. avatar may be null.
     */
    class IncomingDoctor(
        id: String? = null,
        clientId: Long? = null,
        date: String,
        val owner: MessageOwnerPresModel,
        val avatar: String?,
        val specialization: String,
        val doctorName: String
    ) : ChatMessagePresModel(id, clientId, date), IncomingMessage

    /**
     * Service notes take only a date and text, so id and clientId always stay null and there is no
     * owner or layout flag.
     */
    class IncomingService(
        date: String,
        val text: String
    ) : ChatMessagePresModel(date = date), IncomingMessage

    /**
     * Outgoing kinds have no ownerAvatarVisible and instead carry an OutgoingMessage.Status.
     */
    class OutgoingText(
        id: String? = null,
        clientId: Long? = null,
        date: String,
        val owner: MessageOwnerPresModel,
        val text: String,
        val nameAndDateVisible: Boolean,
        val messageBackgroundCorners: MessageBackgroundCorners,
        val status: OutgoingMessage.Status
    ) : ChatMessagePresModel(id, clientId, date), OutgoingMessage

    /**
     * Unlike the text and file kinds, images take no background corners in either direction.
     */
    class OutgoingImage(
        id: String? = null,
        clientId: Long? = null,
        date: String,
        val owner: MessageOwnerPresModel,
        val imageUrl: String,
        val nameAndDateVisible: Boolean,
        val status: OutgoingMessage.Status
    ) : ChatMessagePresModel(id, clientId, date), OutgoingMessage

    class OutgoingFile(
        id: String? = null,
        clientId: Long? = null,
        date: String,
        val owner: MessageOwnerPresModel,
        val fileType: ChatFile.FileType,
        val fileName: String,
        val fileUrl: String,
        val nameAndDateVisible: Boolean,
        val status: OutgoingMessage.Status,
        val messageBackgroundCorners: MessageBackgroundCorners,
        var downloadingStatus: DownloadStatus,
        var localFile: File?
    ) : ChatMessagePresModel(id, clientId, date), OutgoingMessage


}
