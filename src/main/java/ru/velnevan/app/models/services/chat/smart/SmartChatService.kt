/*
 * Declares a stateful smart chat session: init sets the chat and starting question, the
 * Single-returning calls move through questions on the server, and reset clears everything.
 */
package ru.velnevan.app.models.services.chat.smart

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.chat.smart.Question
import ru.velnevan.app.models.data.chat.smart.SmartChatSessionStatus

interface SmartChatService {

    /**
     * Emits once for each init that actually starts a new session.
     */
    val onNewSessionInitedSubject: PublishSubject<Unit>
    val currentQuestion: Question
    val currentSessionStatus: SmartChatSessionStatus?

    fun init(chatId: Long, questionId: Long)
    fun reset()
    fun hasOpenedSession(): Boolean

    fun requestNextQuestion(): Single<Question>
    fun sendAnswerForCurrentQuestion(answer: SmartChatAnswer): Single<Question>
    fun refuseQuestion(): Single<Question>
    fun back(): Single<Question>
    fun refuseSession(): Completable
}
