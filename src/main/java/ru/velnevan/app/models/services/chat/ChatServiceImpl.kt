/*
 * Keeps an in-memory message history for one chat, filled from paginated REST pages and a
 * websocket stream, and publishes the whole list to observers after changes. The call order
 * matters: init fetches a websocket token, resets history and subscriptions, then connects.
 * loadHistory is what sets chatInfo, and until it has succeeded no history change is emitted, and
 * file sending cannot read the chat id. Outgoing messages are added to history at once under a
 * generated id. They are marked FAILED when the socket send returns false, the upload errors, or
 * the connection reports DISCONNECTED.
 */
package ru.velnevan.app.models.services.chat

import com.google.gson.Gson

import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostChatMessagePhotoRequestBody
import ru.velnevan.app.api.doc.requests.PostUserFilesChatIdAttachRequestBody
import ru.velnevan.app.models.data.chat.ChatInfo
import ru.velnevan.app.models.data.chat.ChatMessage
import ru.velnevan.app.models.services.chat.smart.SmartChatService
import ru.velnevan.app.models.services.chat.utils.ChatMessageIdGenerator
import ru.velnevan.app.models.services.chat.utils.ChatMessageIdGeneratorImpl
import ru.velnevan.app.models.services.chat.ws.ChatWebSocketConnectionStatus
import ru.velnevan.app.models.services.chat.ws.ChatWebSocketService
import ru.velnevan.app.models.services.chat.ws.incoming_messages.MessageIncomingMessage
import ru.velnevan.app.models.services.chat.ws.incoming_messages.ServiceIncomingMessage
import ru.velnevan.app.models.services.chat.ws.incoming_messages.StatusIncomingMessage
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.disposeIfNotNull
import ru.velnevan.app.utils.logErrorAndRetry

/**
 * Dependencies other than docApi come from Koin through `by inject()`, which resolves each one
 * lazily on first access.
 */
class ChatServiceImpl(private val docApi: DocApi) : ChatService, KoinComponent {

    private val chatWebSocketService: ChatWebSocketService by inject()
    private val smartChatService: SmartChatService by inject()
    private val gson: Gson by inject()
    private val composer: Composer by inject()

    /**
     * Reading this before the first successful loadHistory throws
     * UninitializedPropertyAccessException, which sendMyFiles and sendFileMessage would hit
     * through chatInfo.chatId.
     */
    override lateinit var chatInfo: ChatInfo
        private set
    /**
     * Null until the first init; while null, the `?.add(...)` calls below skip evaluating their
     * argument, so no request is even built.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Kept apart from compositeDisposable so subscribeOnWebSocketIncomingMessages can replace just
     * this subscription.
     */
    private var disposableSubscribeOnIncomingMessages: Disposable? = null
    private var wsToken: String = ""
    private val chatMessageIdGenerator: ChatMessageIdGenerator = ChatMessageIdGeneratorImpl()
    /**
     * The last element doubles as the pagination cursor in loadHistory, so appending out of order
     * changes which page is requested next.
     */
    override val history: MutableList<ChatMessage> = mutableListOf()
    override val onChatHistoryChangedSubject: PublishSubject<List<ChatMessage>> = PublishSubject.create()

    override fun init(chatId: Long): Completable {
        return docApi.getChatToken(chatId)
            .flatMapCompletable { response ->
                if (response.success && response.data != null) {
                    wsToken = response.data.token
                    history.clear()
                    // A questionId in the token response starts the smart chat before the socket
                    // connects.
                    response.data.questionId?.let { smartChatService.init(chatId, it) }
                    // The previous chat's status subscription and pending uploads are disposed
                    // before a fresh container replaces them.
                    compositeDisposable.disposeIfNotNull()
                    compositeDisposable = CompositeDisposable()
                    subscribeOnWebSocketIncomingMessages(chatId)
                    subscribeOnWebSocketConnectionStatusChanged()
                    chatWebSocketService.connect(chatId, wsToken)
                    Completable.complete()
                } else {
                    // Covers both success == false and a null data payload.
                    Completable.error(Throwable("Request failed"))
                }
            }
    }

    override fun close() {
        history.clear()
        chatWebSocketService.disconnect()
        compositeDisposable.disposeIfNotNull()
        disposableSubscribeOnIncomingMessages.disposeIfNotNull()
    }

    /**
     * First call: history is empty, so messageIdFrom is null. After a page arrives, the next call
     * passes the realMessageId of the last stored message.
     */
    override fun loadHistory(chatId: Long): Completable {
        return docApi.getChatMessageGetListPaginated2(
            chatId = chatId,
            active = true,
            messageIdFrom = history.takeIf { it.isNotEmpty() }?.last()?.let { it.realMessageId },
            limit = LOAD_HISTORY_PAGE_LIMIT
        )
            .flatMapCompletable { response ->
                if (response.success && response.data != null && response.data.isNotEmpty()) {
                    chatInfo = response.data.first()
                    // Only the first ChatInfo in the response is used, and chatInfo is overwritten
                    // on every page.
                    history.addAll(response.data.first().messageList)
                    sendChatHistoryChangedSubject()
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }
    }

    override fun notifyUserTyping(started: Boolean) {
        val jsonMessage = gson.toJson(WritingStatusMessage.build(started))
        chatWebSocketService.sendText(jsonMessage)
    }

    private fun subscribeOnWebSocketIncomingMessages(chatId: Long) {
        disposableSubscribeOnIncomingMessages.disposeIfNotNull()
        disposableSubscribeOnIncomingMessages = chatWebSocketService.onIncomingMessageSubject
            .logErrorAndRetry()
            .compose(composer.observable())
            .subscribe { incomingMessage ->
                when (incomingMessage) {
                    is ServiceIncomingMessage -> {
                        // Only these service messages are shown in the chat; others may start a smart chat question
                        if (incomingMessage.data.message.data.serviceMessage in listOf(
                            "telemed-doctor-start-order",
                            "visible-service",
                            "buttonPayOrder"
                        )) {
                            // Service messages with those three names join the chat through the
                            // same replace-by-messageId path as ordinary messages.
                            addMessagesToChat(listOf(incomingMessage.data.message.data))
                        } else {
                            // Service messages not in the list never reach history; they only
                            // start the smart chat, and only if they carry a questionId.
                            incomingMessage.data.message.data.questionId?.let { smartChatService.init(chatId, it) }
                        }
                    }
                    is MessageIncomingMessage -> {
                        addMessagesToChat(listOf(incomingMessage.data.message.data))
                    }
                    is StatusIncomingMessage -> {
                        // Matching compares the numeric id as a string with the status messageId.
                        // A notification is sent even when nothing matches.
                        history.find { it.id.toString() == incomingMessage.data.message.data.messageId }
                            ?.let {
                                it.status = incomingMessage.data.message.data.status
                            }
                        sendChatHistoryChangedSubject()
                    }
                }
            }
    }

    private fun addMessagesToChat(messages: List<ChatMessage>) {
        // Any stored message sharing a messageId with an incoming one is removed and the new copy
        // appended at the end. For example, an incoming message with messageId 7 replaces a stored
        // message 7 instead of duplicating it.
        history.removeAll { historyMessage ->
            historyMessage.messageId in messages.map { it.messageId  }
        }
        history.addAll(messages)
        sendChatHistoryChangedSubject()
    }

    override fun sendMessage(message: SendingMessage) {
        // The same generated id is written to both fields so the local copy and later status
        // updates refer to one key.
        val uniqueId = chatMessageIdGenerator.generate()
        message.uniqueId = uniqueId
        message.data.messageId = uniqueId
        // The message enters history before any network call, so observers see it even if sending
        // fails.
        addMessagesToChat(listOf(message.toChatMessage()))
        if (message.data.file != null) {
            sendFileMessage(message)
        } else {
            val jsonMessage = gson.toJson(message)
            val isSent = chatWebSocketService.sendText(jsonMessage)
            // A false return from sendText marks the local copy FAILED in place.
            if (!isSent) history.find { it.messageId == uniqueId }?.status = ChatMessage.Status.FAILED
        }
    }

    override fun sendMyFiles(filesIds: List<Long>) {
        // Status changes here come only from re-emitting history; the attached files are not added
        // to it by this method.
        compositeDisposable?.add(docApi.postUserFilesChatIdAttach(chatInfo.chatId, PostUserFilesChatIdAttachRequestBody(filesIds))
            .compose(composer.single())
            .subscribe({
                sendChatHistoryChangedSubject()
            }, {
                sendChatHistoryChangedSubject()
            })
        )
    }

    private fun sendFileMessage(message: SendingMessage) {
        // message.uniqueId is sent as messageId, and the failure handler below finds the local
        // entry by that same id.
        compositeDisposable?.add(docApi.postChatMessagePhoto(
            PostChatMessagePhotoRequestBody(
                messageId = message.uniqueId,
                chatId = chatInfo.chatId,
                base64 = message.data.file!!,
                message = message.data.file.name,
                originalName = message.data.file.name
            ))
            .compose(composer.single())
            .subscribe({
                sendChatHistoryChangedSubject()
            }, {
                history.find { it.messageId == message.uniqueId }?.status = ChatMessage.Status.FAILED
                sendChatHistoryChangedSubject()
            })
        )
    }

    private fun subscribeOnWebSocketConnectionStatusChanged() {
        compositeDisposable?.add(
            chatWebSocketService.onConnectionStateChangedSubject
                .compose(composer.observable())
                .subscribe { chatWebSocketConnectionStatus ->
                    if (chatWebSocketConnectionStatus == ChatWebSocketConnectionStatus.DISCONNECTED) {
                        // After a drop, every message still SENDING becomes FAILED; messages in
                        // other states are left as they are.
                        history.forEach { message ->
                            if (message.status == ChatMessage.Status.SENDING) {
                                message.status = ChatMessage.Status.FAILED
                            }
                        }
                    }
                }
        )
    }

    private fun sendChatHistoryChangedSubject() {
        // Emissions are held back until loadHistory has set chatInfo.
        if (::chatInfo.isInitialized) {
            // The live mutable list itself is emitted, so subscribers see later changes to it.
            onChatHistoryChangedSubject.onNext(history)
        }
    }

    companion object {
        /**
         * Number of messages requested per loadHistory page.
         */
        private const val LOAD_HISTORY_PAGE_LIMIT = 1000
    }

}
