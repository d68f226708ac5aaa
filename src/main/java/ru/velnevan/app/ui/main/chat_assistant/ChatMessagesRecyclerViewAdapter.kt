/*
 * Maps each chat item in the adapter's data list to a view type, builds the matching view holder
 * for that type and binds the item into it. getItemViewType turns each ChatMessagePresModel
 * subtype into an integer, onCreateViewHolder turns that integer back into a holder class, and
 * onBindViewHolder checks both the holder class and the item subtype before calling bind. Image,
 * file and payment holders are also given the shared onChatMessageClicked callback on every bind,
 * so their clicks report items to whatever lambda the adapter holds at that time.
 */
package ru.velnevan.app.ui.main.chat_assistant

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView.ViewHolder

import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.main.chat_assistant.chat_view_holders.IncomingAssistantFileMessageViewHolder
import ru.velnevan.app.ui.main.chat_assistant.chat_view_holders.IncomingAssistantImageMessageViewHolder
import ru.velnevan.app.ui.main.chat_assistant.chat_view_holders.IncomingAssistantServiceMessageViewHolder
import ru.velnevan.app.ui.main.chat_assistant.chat_view_holders.IncomingAssistantTextMessageViewHolder
import ru.velnevan.app.ui.main.chat_assistant.chat_view_holders.IncomingAssistantViewHolder
import ru.velnevan.app.ui.main.chat_assistant.chat_view_holders.OutgoingFileMessageViewHolder
import ru.velnevan.app.ui.main.chat_assistant.chat_view_holders.OutgoingImageMessageViewHolder
import ru.velnevan.app.ui.main.chat_assistant.chat_view_holders.OutgoingTextMessageViewHolder
import ru.velnevan.app.ui.main.chat_assistant.chat_view_holders.PaymentViewHolder

class ChatMessagesRecyclerViewAdapter : BaseDataAdapter<ChatMessagePresModel, ViewHolder>() {

    /**
     * Incoming kinds use 1 to 6 and outgoing kinds use 101 to 103, with the payment button in the
     * incoming range. Each value must stay distinct, because onCreateViewHolder picks the holder
     * class from this integer alone.
     */
    companion object {
        private const val VIEW_TYPE_INCOMING_TEXT_MESSAGE = 1
        private const val VIEW_TYPE_INCOMING_IMAGE_MESSAGE = 2
        private const val VIEW_TYPE_INCOMING_FILE_MESSAGE = 3
        private const val VIEW_TYPE_INCOMING_DOCTOR_MESSAGE = 4
        private const val VIEW_TYPE_INCOMING_SERVICE_MESSAGE = 5
        private const val VIEW_TYPE_PAYMENT_BUTTON = 6


        private const val VIEW_TYPE_OUTGOING_TEXT_MESSAGE = 101
        private const val VIEW_TYPE_OUTGOING_IMAGE_MESSAGE = 102
        private const val VIEW_TYPE_OUTGOING_FILE_MESSAGE = 103


    }

    /**
     * Defaults to a no-op, so clicks do nothing until it is assigned. It is read during each bind,
     * so a new lambda reaches only holders bound after the assignment.
     */
    var onChatMessageClicked: (ChatMessagePresModel) -> Unit = {}


    /**
     * This when returns a value and has no else branch, so adding a ChatMessagePresModel subtype
     * stops compilation here until it gets a view type. For example, an OutgoingImage item yields
     * 102.
     */
    override fun getItemViewType(position: Int)= when (data[position]) {
        is ChatMessagePresModel.IncomingText -> VIEW_TYPE_INCOMING_TEXT_MESSAGE
        is ChatMessagePresModel.IncomingImage -> VIEW_TYPE_INCOMING_IMAGE_MESSAGE
        is ChatMessagePresModel.IncomingFile -> VIEW_TYPE_INCOMING_FILE_MESSAGE
        is ChatMessagePresModel.IncomingDoctor -> VIEW_TYPE_INCOMING_DOCTOR_MESSAGE
        is ChatMessagePresModel.IncomingService -> VIEW_TYPE_INCOMING_SERVICE_MESSAGE
        is ChatMessagePresModel.OutgoingText -> VIEW_TYPE_OUTGOING_TEXT_MESSAGE
        is ChatMessagePresModel.OutgoingImage -> VIEW_TYPE_OUTGOING_IMAGE_MESSAGE
        is ChatMessagePresModel.OutgoingFile -> VIEW_TYPE_OUTGOING_FILE_MESSAGE
        is ChatMessagePresModel.PaymentButton -> VIEW_TYPE_PAYMENT_BUTTON
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // Every value that getItemViewType returns has a branch here, so the throw is reached only
        // by a view type that did not come from that method.
        return when (viewType) {
            VIEW_TYPE_INCOMING_TEXT_MESSAGE -> {
                IncomingAssistantTextMessageViewHolder(parent)
            }

            VIEW_TYPE_OUTGOING_TEXT_MESSAGE -> {
                OutgoingTextMessageViewHolder(parent)
            }

            VIEW_TYPE_INCOMING_IMAGE_MESSAGE -> {
                IncomingAssistantImageMessageViewHolder(parent)
            }

            VIEW_TYPE_OUTGOING_IMAGE_MESSAGE -> {
                OutgoingImageMessageViewHolder(parent)
            }

            VIEW_TYPE_INCOMING_FILE_MESSAGE -> {
                IncomingAssistantFileMessageViewHolder(parent)
            }
             // Items of the IncomingDoctor kind are shown with IncomingAssistantViewHolder, not
             // with a holder named after them.
             VIEW_TYPE_INCOMING_DOCTOR_MESSAGE -> {
                IncomingAssistantViewHolder(parent)
            }
            VIEW_TYPE_INCOMING_SERVICE_MESSAGE -> {
                IncomingAssistantServiceMessageViewHolder(parent)
            }

            VIEW_TYPE_OUTGOING_FILE_MESSAGE -> {
                OutgoingFileMessageViewHolder(parent)
            }

            VIEW_TYPE_PAYMENT_BUTTON -> {
                PaymentViewHolder(parent)
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    /**
     * The item is fetched by position again, and the holder's class alone selects the branch
     * below.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chatMessagePresModel = data[position]

        // This when has no else branch, so a holder class that is not listed is left unbound
        // without any error.
        when (holder) {

            is IncomingAssistantTextMessageViewHolder -> {
                // Each inner type check smart-casts the item for bind. If the item at this
                // position no longer matches the holder's kind, binding is skipped and the holder
                // keeps its earlier content.
                if (chatMessagePresModel is ChatMessagePresModel.IncomingText) {
                    holder.bind(chatMessagePresModel)
                }
            }

            is OutgoingTextMessageViewHolder -> {
                if (chatMessagePresModel is ChatMessagePresModel.OutgoingText) {
                    holder.bind(chatMessagePresModel)
                }
            }

            is IncomingAssistantImageMessageViewHolder -> {
                if (chatMessagePresModel is ChatMessagePresModel.IncomingImage) {
                    // The callback is set on every bind rather than once at creation, so a
                    // recycled holder always carries the adapter's current lambda.
                    holder.onClick = onChatMessageClicked
                    holder.bind(chatMessagePresModel)
                }
            }

            is OutgoingImageMessageViewHolder -> {
                if (chatMessagePresModel is ChatMessagePresModel.OutgoingImage) {
                    holder.onClick = onChatMessageClicked
                    holder.bind(chatMessagePresModel)
                }
            }

            is IncomingAssistantFileMessageViewHolder -> {
                if (chatMessagePresModel is ChatMessagePresModel.IncomingFile) {
                    holder.onClick = onChatMessageClicked
                    holder.bind(chatMessagePresModel)
                }
            }
          is IncomingAssistantViewHolder -> {
                // The IncomingDoctor check mirrors the other branches: a mismatched item is not
                // bound.
                if (chatMessagePresModel is ChatMessagePresModel.IncomingDoctor) {
                    holder.bind(chatMessagePresModel)
                }
            }
            is IncomingAssistantServiceMessageViewHolder -> {
                if (chatMessagePresModel is ChatMessagePresModel.IncomingService) {
                    holder.bind(chatMessagePresModel)
                }
            }
            is OutgoingFileMessageViewHolder -> {
                if (chatMessagePresModel is ChatMessagePresModel.OutgoingFile) {
                    holder.onClick = onChatMessageClicked
                    holder.bind(chatMessagePresModel)
                }
            }

            is PaymentViewHolder -> {
                // The payment button gets the same click callback as the message holders, so the
                // one lambda receives PaymentButton items as well as image and file messages.
                if (chatMessagePresModel is ChatMessagePresModel.PaymentButton) {
                    holder.onClick = onChatMessageClicked
                    holder.bind(chatMessagePresModel)
                }
            }
        }

    }
}
