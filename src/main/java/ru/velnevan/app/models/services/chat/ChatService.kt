/*
 * Declares a chat session: setup by chat id, teardown, loaded info and history, and outgoing text,
 * file and typing events. A subject pushes the whole message list whenever the history changes.
 */
package ru.velnevan.app.models.services.chat

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.chat.ChatInfo
import ru.velnevan.app.models.data.chat.ChatMessage

interface ChatService {

    val chatInfo: ChatInfo

    val history: List<ChatMessage>

    fun init(chatId: Long): Completable

    fun close()

    fun loadHistory(chatId: Long): Completable

    fun sendMessage(message: SendingMessage)

    fun sendMyFiles(filesIds: List<Long>)

    fun notifyUserTyping(started: Boolean)

    val onChatHistoryChangedSubject: PublishSubject<List<ChatMessage>>
}
