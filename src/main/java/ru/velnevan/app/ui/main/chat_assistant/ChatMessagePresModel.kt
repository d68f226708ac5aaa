/*
 * Models every row the chat list can show as a closed set of subclasses, so a when over a message
 * can cover all cases without an else branch. The base carries an optional id, an optional
 * clientId and a date string. The IncomingMessage and OutgoingMessage marker interfaces split rows
 * by direction, and outgoing rows add a delivery status. Layout hints such as avatar visibility,
 * name-and-date visibility and background corners are decided before a row is built and stored as
 * plain values.
 */
package ru.velnevan.app.ui.main.chat_assistant

import java.io.File
import ru.velnevan.app.models.data.chat.ChatFile

sealed class ChatMessagePresModel(
    val id: String? = null,
    val clientId: Long? = null,
    val date: String
) {
    /**
     * Passes only date to the base, so id and clientId are always null for service rows.
     */
    class IncomingService(
        date: String,
        val text: String
    ) : ChatMessagePresModel(date = date), IncomingMessage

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

    /**
     * Unlike text and file rows, image rows take no background corners.
     */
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
     * downloadingStatus and localFile are vars, so a download can update this row in place instead
     * of replacing it. localFile may be null.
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
     * Outgoing rows have no avatar flag, only name-and-date visibility, plus a status from
     * OutgoingMessage.Status.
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

    /**
     * avatar is nullable, so a doctor row can be built without one.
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
     * orderId may be null, and the row still counts as an IncomingMessage.
     */
    class PaymentButton(
        id: String? = null,
        clientId: Long? = null,
        date: String,
        val orderId: String?
    ) : ChatMessagePresModel(id, clientId, date), IncomingMessage
}
