/*
 * Keeps an in-memory message history for one assistant chat and keeps it in step with a REST API
 * and a WebSocket. initChatAssistant fetches a token, resets the history and subscriptions, then
 * connects. loadHistoryChatAssistant pages older messages in and sets chatInfo, which file sending
 * and attaching need. Outgoing messages enter the history at once and are later updated by status
 * events or marked FAILED. Changes are pushed through onChatAssistantHistoryChangedSubject, but
 * only once chatInfo is set.
 */
package ru.velnevan.app.models.services.chat_assistant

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
import ru.velnevan.app.models.services.chat_assistant.utils.ChatAssistantMessageIdGenerator
import ru.velnevan.app.models.services.chat_assistant.utils.ChatAssistantMessageIdGeneratorImpl
import ru.velnevan.app.models.services.chat_assistant.ws.ChatAssistantWebSocketConnectionStatus
import ru.velnevan.app.models.services.chat_assistant.ws.ChatAssistantWebSocketService
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.MessageIncomingMessageAssistant
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.ServiceIncomingMessageAssistant
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.StatusIncomingMessageAssistant
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.disposeIfNotNull
import ru.velnevan.app.utils.logErrorAndRetry

class ChatAssistantServiceImpl(private val docApi: DocApi) : ChatAssistantService, KoinComponent {
    /**
     * Set only by a successful loadHistoryChatAssistant. Until then chatAssistantInfo throws and
     * no history change is emitted, and closeChatAssistant leaves it set.
     */
    private var chatInfo: ChatInfo? = null
    /**
     * Null until the first initChatAssistant, and each init disposes the old one and makes a new
     * one. While it is null, the ?.add calls skip building and sending their request entirely.
     */
    private var compositeDisposable : CompositeDisposable? = null
    /**
     * Held apart from compositeDisposable and replaced on every
     * subscribeOnWebSocketIncomingMessages call.
     */
    private var disposableSubscribeOnIncomingMessages : Disposable? = null
    private val chatWebSocketService: ChatAssistantWebSocketService by inject()
    private val gson: Gson by inject()
    private val composer: Composer by inject()

    private var wsToken: String = ""
    private val chatMessageIdGenerator: ChatAssistantMessageIdGenerator = ChatAssistantMessageIdGeneratorImpl()

    /**
     * Pages from loadHistoryChatAssistant and live messages are appended at the end. The last
     * entry's realMessageId is the cursor for the next page.
     */
    override val historyAssistant: MutableList<ChatMessage> = mutableListOf()
    override val onChatAssistantHistoryChangedSubject: PublishSubject<List<ChatMessage>> = PublishSubject.create()
    override val chatAssistantInfo: ChatInfo
        get() = chatInfo ?: throw UninitializedPropertyAccessException("chatInfo")

    /**
     * Gives the message a fresh id in both uniqueId and data.messageId and shows it in the history
     * before anything is sent. A message with a file is then uploaded over REST; any other is sent
     * as JSON text over the WebSocket.
     */
    override fun sendMessage(message: SendingMessage) {
        val id = chatMessageIdGenerator.generate()
        message.uniqueId = id
        message.data.messageId = id
        addMessagesToChat(listOf(message.toChatMessage()))
        if (message.data.file != null) {
            sendFileMessage(message)
        } else {
            val text = gson.toJson(message)
            val isSent: Boolean = chatWebSocketService.sendText(text)
            if (isSent.not()) {
                // If the socket reports the text as not sent, the local copy is found by the id
                // set above and marked FAILED.
                historyAssistant.firstOrNull { it.messageId == id }?.status = ChatMessage.Status.FAILED
            }
        }
    }

    /**
     * The history is cleared and old subscriptions are disposed and remade before connect, so
     * events from the new connection reach the new subscriptions. A failed or empty token response
     * ends in an error and leaves the current state as it was.
     */
    override fun initChatAssistant(chatId : Long) =
        docApi.getChatToken(chatId).flatMapCompletable { tokenResponse ->
            if(tokenResponse.success && tokenResponse.data != null) {
                wsToken = tokenResponse.data.token
                historyAssistant.clear()
                compositeDisposable.disposeIfNotNull()
                compositeDisposable = CompositeDisposable()
                subscribeOnWebSocketIncomingMessages()
                subscribeOnWebSocketConnectionStatusChanged()
                chatWebSocketService.connect(chatId, wsToken)
                Completable.complete()
            } else Completable.error(Throwable("Request failed"))
        }

    /**
     * Clears the history and drops both subscription holders, while chatInfo and wsToken keep
     * their values.
     */
    override fun closeChatAssistant() {
        historyAssistant.clear()
        chatWebSocketService.disconnect()
        compositeDisposable.disposeIfNotNull()
        disposableSubscribeOnIncomingMessages.disposeIfNotNull()
    }

    override fun loadHistoryChatAssistant(chatId : Long): Completable{
        // Cursor for paging is null on the first load and otherwise the server id of the last held
        // message. For example, if the last entry has realMessageId 57, the next request starts
        // from 57.
        val lastMessageId = if (historyAssistant.isEmpty()) null else historyAssistant.last().realMessageId

        return docApi.getChatMessageGetListPaginated2(
            chatId = chatId,
            active = true,
            messageIdFrom = lastMessageId,
            limit = LOAD_HISTORY_PAGE_LIMIT
        ).flatMapCompletable {
            // An empty page counts as failure, so reaching the end of history ends in an error.
            // Only the first ChatInfo in the response is used, and its messages are appended.
            if (it.success && it.data != null && it.data.isNotEmpty()) {
                chatInfo = it.data.first()
                historyAssistant.addAll(it.data.first().messageList)
                sendChatHistoryChangedSubject()
                Completable.complete()
            } else Completable.error(Throwable("Request failed"))
        }
    }

    /**
     * Sends a typing start or stop notice over the WebSocket, and the result of sendText is
     * ignored.
     */
    override fun notifyUserTyping(started: Boolean) {
        val typingMessage = WritingStatusMessage.build(started)
        val text = gson.toJson(typingMessage)
        chatWebSocketService.sendText(text)
    }

    /**
     * Chat messages are merged into the history, service messages only when listed below, and
     * status events update the matching held message.
     */
    private fun subscribeOnWebSocketIncomingMessages() {
        disposableSubscribeOnIncomingMessages.disposeIfNotNull()
        disposableSubscribeOnIncomingMessages =
            chatWebSocketService.onIncomingMessageSubject
                .logErrorAndRetry()
                .compose(composer.observable())
                .subscribe { incomingMessage ->
                    when (incomingMessage) {
                        is MessageIncomingMessageAssistant -> {
                            addMessagesToChat(listOf(incomingMessage.data.message.data))
                        }
                        is ServiceIncomingMessageAssistant -> {
                            // Only these service messages are shown in the chat
                            if (incomingMessage.data.message.data.serviceMessage in
                                listOf("telemed-doctor-start-order", "visible-service", "buttonPayOrder")
                            )
                                addMessagesToChat(listOf(incomingMessage.data.message.data))
                        }
                        is StatusIncomingMessageAssistant -> {
                            // Status events match on the server id (realMessageId). If none
                            // matches, nothing changes, but the history is still emitted.
                            historyAssistant.firstOrNull {
                                it.realMessageId == incomingMessage.data.message.data.messageId
                            }?.status = incomingMessage.data.message.data.status
                            sendChatHistoryChangedSubject()
                        }
                    }
                }
    }

    /**
     * Removes any held message with the same messageId, then appends the new one at the end. For
     * example, history [a(1), b(2)] plus b'(2) gives [a(1), b'(2)].
     */
    private fun addMessagesToChat(messages: List<ChatMessage>) {
        historyAssistant.removeAll { messages.map{ it.messageId }.contains(it.messageId) }
        historyAssistant.addAll(messages)
        sendChatHistoryChangedSubject()
    }

    /**
     * Attaches already uploaded files to the current chat, and no local message is added. The
     * history is emitted on success and on failure alike.
     */
    override fun sendMyFiles(filesIds: List<Long>) {
        compositeDisposable?.add(
            docApi.postUserFilesChatIdAttach(chatAssistantInfo.chatId, PostUserFilesChatIdAttachRequestBody(filesIds))
            .compose(composer.single())
            .subscribe({ sendChatHistoryChangedSubject() }, {sendChatHistoryChangedSubject()}
            ))
    }

    /**
     * Expects data.file to be non-null, as sendMessage checks. On failure the message shown in
     * advance is marked FAILED and the history is emitted.
     */
    private fun sendFileMessage(message: SendingMessage) {
        compositeDisposable?.add(
            docApi.postChatMessagePhoto(PostChatMessagePhotoRequestBody(
                messageId = message.uniqueId,
                chatId = chatAssistantInfo.chatId,
                base64 = message.data.file!!,
                message = message.data.file!!.name,
                originalName = message.data.file!!.name
            ))
                .compose(composer.single())
                .subscribe({ sendChatHistoryChangedSubject() }, {
                    historyAssistant.firstOrNull { it.messageId == message.uniqueId }?.status = ChatMessage.Status.FAILED
                    sendChatHistoryChangedSubject()
                }))
    }

    /**
     * When the socket reports DISCONNECTED, every message still SENDING is marked FAILED.
     */
    private fun subscribeOnWebSocketConnectionStatusChanged() {
        compositeDisposable?.add(
            chatWebSocketService.onConnectionStateChangedSubject
                .compose(composer.observable())
                .subscribe { status ->
                    if (status == ChatAssistantWebSocketConnectionStatus.DISCONNECTED)
                        historyAssistant
                            .filter { it.status == ChatMessage.Status.SENDING }
                            .forEach { it.status = ChatMessage.Status.FAILED }
                }
        )
    }

    /**
     * Emits the live mutable list, not a copy, and emits nothing before a history load has set
     * chatInfo.
     */
    private fun sendChatHistoryChangedSubject() {
        if (chatInfo != null)
            onChatAssistantHistoryChangedSubject.onNext(historyAssistant)
    }

    companion object {
        /**
         * Maximum number of messages asked for in each history page.
         */
        private const val LOAD_HISTORY_PAGE_LIMIT = 1_000
    }
}
