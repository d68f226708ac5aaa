/*
 * Declares the contract for one assistant chat. It covers setting the chat up and closing it,
 * paging in history and sending text, files and typing notices. Callers can also read the message
 * history and watch it change.
 */
package ru.velnevan.app.models.services.chat_assistant

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.chat.ChatInfo
import ru.velnevan.app.models.data.chat.ChatMessage

interface ChatAssistantService {
    val chatAssistantInfo: ChatInfo
    val historyAssistant: MutableList<ChatMessage>
    val onChatAssistantHistoryChangedSubject: PublishSubject<List<ChatMessage>>

    fun initChatAssistant(chatId : Long): Completable
    fun closeChatAssistant()
    fun loadHistoryChatAssistant(chatId : Long): Completable
    fun notifyUserTyping(started: Boolean)
    fun sendMessage(message: SendingMessage)
    fun sendMyFiles(filesIds: List<Long>)
}
