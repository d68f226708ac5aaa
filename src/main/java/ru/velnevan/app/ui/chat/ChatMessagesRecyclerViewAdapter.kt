/*
 * Shows a chat message list in a RecyclerView, drawing each message with a holder chosen by its
 * direction and kind. getItemViewType maps each ChatMessagePresModel subtype to an integer view
 * type. onCreateViewHolder turns that integer back into a matching holder. onBindViewHolder pairs
 * the holder with the message at that position and fills it in. Only the image and file holders
 * receive the shared onChatMessageClicked callback, so taps on text, doctor and service messages
 * never reach it.
 */
package ru.velnevan.app.ui.chat

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.chat.chat_view_holders.IncomingDoctorViewHolder
import ru.velnevan.app.ui.chat.chat_view_holders.IncomingFileMessageViewHolder
import ru.velnevan.app.ui.chat.chat_view_holders.IncomingImageMessageViewHolder
import ru.velnevan.app.ui.chat.chat_view_holders.IncomingServiceMessageViewHolder
import ru.velnevan.app.ui.chat.chat_view_holders.IncomingTextMessageViewHolder
import ru.velnevan.app.ui.chat.chat_view_holders.OutgoingFileMessageViewHolder
import ru.velnevan.app.ui.chat.chat_view_holders.OutgoingImageMessageViewHolder
import ru.velnevan.app.ui.chat.chat_view_holders.OutgoingTextMessageViewHolder

class ChatMessagesRecyclerViewAdapter :
    BaseDataAdapter<ChatMessagePresModel, RecyclerView.ViewHolder>() {

    /**
     * The default is an empty lambda, so taps do nothing until a caller assigns a handler.
     * Replacing it affects only holders bound after the change.
     */
    var onChatMessageClicked: (chatMessage: ChatMessagePresModel) -> Unit = {}

    /**
     * The when expression has no else branch, so adding a new ChatMessagePresModel subtype fails
     * to compile here until it is given a view type. For example, an IncomingFile item maps to 3.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is ChatMessagePresModel.IncomingText -> VIEW_TYPE_INCOMING_TEXT_MESSAGE
            is ChatMessagePresModel.IncomingImage -> VIEW_TYPE_INCOMING_IMAGE_MESSAGE
            is ChatMessagePresModel.IncomingFile -> VIEW_TYPE_INCOMING_FILE_MESSAGE
            is ChatMessagePresModel.IncomingDoctor -> VIEW_TYPE_INCOMING_DOCTOR_MESSAGE
            is ChatMessagePresModel.IncomingService -> VIEW_TYPE_INCOMING_SERVICE_MESSAGE
            is ChatMessagePresModel.OutgoingText -> VIEW_TYPE_OUTGOING_TEXT_MESSAGE
            is ChatMessagePresModel.OutgoingImage -> VIEW_TYPE_OUTGOING_IMAGE_MESSAGE
            is ChatMessagePresModel.OutgoingFile -> VIEW_TYPE_OUTGOING_FILE_MESSAGE
        }
    }

    /**
     * RecyclerView passes in the value returned by getItemViewType. Any integer other than the
     * eight constants throws, so every type returned above must also have a branch here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_INCOMING_TEXT_MESSAGE -> IncomingTextMessageViewHolder(parent)
            VIEW_TYPE_INCOMING_IMAGE_MESSAGE -> IncomingImageMessageViewHolder(parent)
            VIEW_TYPE_INCOMING_FILE_MESSAGE -> IncomingFileMessageViewHolder(parent)
            VIEW_TYPE_INCOMING_DOCTOR_MESSAGE -> IncomingDoctorViewHolder(parent)
            VIEW_TYPE_INCOMING_SERVICE_MESSAGE -> IncomingServiceMessageViewHolder(parent)
            VIEW_TYPE_OUTGOING_TEXT_MESSAGE -> OutgoingTextMessageViewHolder(parent)
            VIEW_TYPE_OUTGOING_IMAGE_MESSAGE -> OutgoingImageMessageViewHolder(parent)
            VIEW_TYPE_OUTGOING_FILE_MESSAGE -> OutgoingFileMessageViewHolder(parent)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chatMessagesMessage = data[position]

        // Each branch needs both the holder class and the message class to match. For example,
        // type 3 creates an IncomingFileMessageViewHolder, and data[position] at that position is
        // an IncomingFile, so the third branch runs. If no pair matches, the statement simply
        // binds nothing.
        when {
            holder is IncomingTextMessageViewHolder &&
                    chatMessagesMessage is ChatMessagePresModel.IncomingText -> {
                holder.bind(chatMessagesMessage)
            }
            holder is IncomingImageMessageViewHolder &&
                    chatMessagesMessage is ChatMessagePresModel.IncomingImage -> {
                // The callback is set on every bind rather than once at creation, so a recycled
                // holder carries the adapter's current handler.
                holder.onClick = onChatMessageClicked
                holder.bind(chatMessagesMessage)
            }
            holder is IncomingFileMessageViewHolder &&
                    chatMessagesMessage is ChatMessagePresModel.IncomingFile -> {
                holder.onClick = onChatMessageClicked
                holder.bind(chatMessagesMessage)
            }
            holder is IncomingDoctorViewHolder &&
                    chatMessagesMessage is ChatMessagePresModel.IncomingDoctor -> {
                holder.bind(chatMessagesMessage)
            }
            holder is IncomingServiceMessageViewHolder &&
                    chatMessagesMessage is ChatMessagePresModel.IncomingService -> {
                holder.bind(chatMessagesMessage)
            }
            holder is OutgoingTextMessageViewHolder &&
                    chatMessagesMessage is ChatMessagePresModel.OutgoingText -> {
                holder.bind(chatMessagesMessage)
            }
            holder is OutgoingImageMessageViewHolder &&
                    chatMessagesMessage is ChatMessagePresModel.OutgoingImage -> {
                holder.onClick = onChatMessageClicked
                holder.bind(chatMessagesMessage)
            }
            holder is OutgoingFileMessageViewHolder &&
                    chatMessagesMessage is ChatMessagePresModel.OutgoingFile -> {
                holder.onClick = onChatMessageClicked
                holder.bind(chatMessagesMessage)
            }
        }
    }

    /**
     * These values are the only link between getItemViewType and onCreateViewHolder, so each must
     * stay distinct. Incoming types use 1 to 5 and outgoing types start at 101, which keeps the
     * two directions in separate ranges.
     */
    companion object {

        private const val VIEW_TYPE_INCOMING_TEXT_MESSAGE = 1
        private const val VIEW_TYPE_INCOMING_IMAGE_MESSAGE = 2
        private const val VIEW_TYPE_INCOMING_FILE_MESSAGE = 3
        private const val VIEW_TYPE_INCOMING_DOCTOR_MESSAGE = 4
        private const val VIEW_TYPE_INCOMING_SERVICE_MESSAGE = 5

        private const val VIEW_TYPE_OUTGOING_TEXT_MESSAGE = 101
        private const val VIEW_TYPE_OUTGOING_IMAGE_MESSAGE = 102
        private const val VIEW_TYPE_OUTGOING_FILE_MESSAGE = 103
    }
}
