/*
 * Holds one smart chat session in memory and drives it through DocApi, caching the current
 * question and session status from each reply. init stores a chat id and a placeholder question,
 * and must come before refuseSession, which dereferences chatId with a non-null assertion.
 * Fetching, answering, refusing and going back all post the current question id to
 * postChatSmartQuestion; they differ in body flags and in when they overwrite cached state. A
 * reply without the success flag or data becomes an error and leaves the cache untouched.
 */
package ru.velnevan.app.models.services.chat.smart

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostSmartChatQuestionRequestBody
import ru.velnevan.app.models.data.chat.smart.Question
import ru.velnevan.app.models.data.chat.smart.SmartChatSessionStatus

class SmartChatServiceImpl(
    private val docApi: DocApi
) : SmartChatService {

    /**
     * A null value means no session is open; hasOpenedSession and the guards in answer, refuse and
     * back all depend on this.
     */
    private var curQuestion: Question? = null
    /**
     * Stays null after init until a fetch, refuse or back stores a server status, and
     * sendAnswerForCurrentQuestion uses that null as a gate.
     */
    private var sessionStatus: SmartChatSessionStatus? = null
    private var chatId: Long? = null
    override val onNewSessionInitedSubject: PublishSubject<Unit> = PublishSubject.create()

    override fun init(chatId: Long, questionId: Long) {
        // The chat screen and the call screen each init the same chat. The second init must not
        // put the placeholder back over the question the first one loaded, which a popup may be
        // about to show.
        if (chatId == this.chatId && questionId == curQuestion?.id && sessionStatus != null) return
        // When the guard does not return, for example with a different chatId, the status is
        // cleared so answers do not update state until a fresh status arrives.
        this.sessionStatus = null
        this.chatId = chatId
        // The placeholder holds only the given id, which requestNextQuestion posts to fetch the
        // full question.
        this.curQuestion = Question(id = questionId)
        // Emitted after the fields are set, so subscribers reading currentQuestion see the new id.
        onNewSessionInitedSubject.onNext(Unit)
    }

    override val currentQuestion: Question
        get() {
            // With no open session this yields a default Question instead of null, so the answer,
            // refuse and back methods check curQuestion directly.
            return curQuestion ?: Question()
        }

    override val currentSessionStatus: SmartChatSessionStatus?
        get() {
            return sessionStatus
        }

    override fun hasOpenedSession(): Boolean {
        // True right after init, even before any server status has arrived.
        return curQuestion != null
    }

    override fun requestNextQuestion(): Single<Question> {
        return docApi.postChatSmartQuestion(
            PostSmartChatQuestionRequestBody(
                id = currentQuestion.id
            )
        ).flatMap {
            if (it.success && it.data != null) {
                this.sessionStatus = it.data.status
                // Unlike refuse and back, a null question in the reply is stored, which makes
                // hasOpenedSession false while the caller gets a default Question.
                curQuestion = it.data.question
                Single.just(it.data.question ?: Question())
            } else {
                Single.error(Throwable("Request failed"))
            }
        }
    }

    override fun sendAnswerForCurrentQuestion(answer: SmartChatAnswer): Single<Question> {
        // Without an open session this fails at once and sends no request.
        return if (this.curQuestion != null) {
            val questionId = currentQuestion.id
            // The cached type decides which SmartChatAnswer field is read and how the answers
            // payload is shaped.
            val type = currentQuestion.type
            docApi.postChatSmartQuestion(
                PostSmartChatQuestionRequestBody(
                    id = questionId,
                    type = type,
                    answers = when (type) {
                        Question.Type.TEXT -> {
                            PostSmartChatQuestionRequestBody.Answer(
                                value = answer.value
                            )
                        }
                        Question.Type.TSAR -> {
                            // A null answerIds sends null answers; ids 3 and 8 would become two
                            // Answer entries, both marked selected.
                            answer.answerIds?.map {
                                PostSmartChatQuestionRequestBody.Answer(id = it, selected = true)
                            }
                        }
                        Question.Type.DOUBLE_PICKER -> {
                            // The caller must set doublePickerAnswer for this type; a null throws
                            // from this call itself, not through the returned Single.
                            PostSmartChatQuestionRequestBody.DoublePickerAnswer(
                                leftDrum = answer.doublePickerAnswer!!.leftDrum.map {
                                    PostSmartChatQuestionRequestBody.Answer(
                                        id = it.id,
                                        answerId = it.answerId,
                                        selected = true,
                                        value = it.title
                                    )
                                },
                                rightDrum = answer.doublePickerAnswer.rightDrum.map {
                                    PostSmartChatQuestionRequestBody.Answer(
                                        id = it.id,
                                        answerId = it.answerId,
                                        selected = true,
                                        value = it.title
                                    )
                                }
                            )
                        }
                        Question.Type.SINGLE_PICKER -> {
                            // Same precondition for singlePickerAnswer; each picked item becomes
                            // one selected Answer whose value is its title.
                            answer.singlePickerAnswer!!.map {
                                PostSmartChatQuestionRequestBody.Answer(
                                    id = it.id,
                                    selected = true,
                                    value = it.title
                                )
                            }
                        }
                        Question.Type.MULTI -> {
                            // Requires answers to be set; each item becomes one selected
                            // MultiAnswer.
                            answer.answers!!.map {
                                PostSmartChatQuestionRequestBody.MultiAnswer(
                                    id = it.id,
                                    selected = true,
                                    title = it.title
                                )
                            }
                        }
                        Question.Type.SINGLE_SIMPLE -> {
                            // Requires singleSimpleAnswers to be set; each becomes one selected
                            // SingleSimpleAnswer.
                            answer.singleSimpleAnswers!!.map {
                                PostSmartChatQuestionRequestBody.SingleSimpleAnswer(
                                    id = it.id,
                                    title = it.title,
                                    selected = true
                                )
                            }
                        }
                    }
                )
            ).flatMap {
                if (it.success && it.data != null) {
                    // State is only updated once a session status has been received
                    if (this.sessionStatus != null) {
                        this.sessionStatus = it.data.status
                        this.curQuestion = it.data.question
                    }
                    // The caller gets the reply's question even when the cache was left unchanged,
                    // or a default Question if the reply has none.
                    Single.just(
                        it.data.question ?: Question()
                    )
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
        } else {
            Single.error(Throwable("Current question is null"))
        }
    }

    override fun refuseQuestion(): Single<Question> {
        return if (this.curQuestion != null) {
            // The id is captured before the request, so the refusal targets the question cached
            // when the call was made.
            val questionId = this.curQuestion!!.id
            docApi.postChatSmartQuestion(
                PostSmartChatQuestionRequestBody(
                    id = questionId,
                    refuse = true
                )
            ).flatMap {
                if (it.success && it.data != null) {
                    this.sessionStatus = it.data.status
                    // When the reply has no question, the old one is kept and the Single emits the
                    // question just refused.
                    if (it.data.question != null) {
                        curQuestion = it.data.question
                    }
                    Single.just(curQuestion)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
        } else {
            Single.error(Throwable("Current question is null"))
        }
    }

    override fun back(): Single<Question> {
        return if (this.curQuestion != null) {
            val questionId = this.curQuestion!!.id
            docApi.postChatSmartQuestion(
                PostSmartChatQuestionRequestBody(
                    id = questionId,
                    `return` = true
                )
            ).flatMap {
                if (it.success && it.data != null) {
                    this.sessionStatus = it.data.status
                    if (it.data.question != null) {
                        curQuestion = it.data.question
                    }
                    Single.just(
                           curQuestion
                    )
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
        } else {
            Single.error(Throwable("Current question is null"))
        }
    }

    override fun refuseSession(): Completable {
        // Throws at once if init never ran or reset cleared chatId; a missing question sends the
        // default Question id.
        return docApi.getChatSmartRefuseSession(
            chatId = this.chatId!!,
            questionId = this.currentQuestion.id
        ).flatMapCompletable {
            // Only the success flag is checked, and no cached state is cleared here; reset must be
            // called separately.
            if (it.success) {
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
    }

    override fun reset() {
        // After this, hasOpenedSession is false and the next init always passes its guard, because
        // a null chatId never equals the given Long.
        this.chatId = null
        this.curQuestion = null
        this.sessionStatus = null
    }
}
