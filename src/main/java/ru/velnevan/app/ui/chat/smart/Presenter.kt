/*
 * Drives the smart chat question screen: on creation it shows the service's current question.
 * Refusing, answering or going back each show the view's loader, call the service, then either
 * redraw the view from the returned Question or close the screen. Subscriptions are kept in
 * compositeDisposable, and request errors go to the dialogs manager.
 */
package ru.velnevan.app.ui.chat.smart


import org.koin.core.component.inject

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.chat.smart.Question
import ru.velnevan.app.models.data.chat.smart.SmartChatSessionStatus
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.chat.smart.SmartChatAnswer
import ru.velnevan.app.models.services.chat.smart.SmartChatService

class Presenter(view: View) : MvpPresenter<View>(view) {

	private val smartChatService by inject<SmartChatService>()
	private val dialogsManager by inject<DialogsManager>()

	override fun onCreate() {
		// Shows the question the service already holds, before any request is made.
		refreshQuestionView(smartChatService.currentQuestion)
	}

	fun refuseQuestion() {
		// The request starts inside the callback given to the view with the loader; a null view
		// skips the request entirely.
		view?.setSendAnswerLoaderVisibility(true) {

			compositeDisposable.add(smartChatService
				.refuseQuestion()
				.compose(composer.single())
				.doFinally { view?.setSendAnswerLoaderVisibility(false) }
				.subscribe(
					this::refreshQuestionView,
					{ dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)}
				))
		}
	}

	fun sendAnswer(smartChatAnswer: SmartChatAnswer) {
		view?.setSendAnswerLoaderVisibility(true) {
			// An error hides the loader and is reported to the user.
			compositeDisposable.add(smartChatService
				.sendAnswerForCurrentQuestion(smartChatAnswer)
				.compose(composer.single())
				.subscribe({

					// The status is read after the answer succeeds; if it is null, LAST_QUESTION
					// or SESSION_COMPLETED, the screen closes with the loader still shown and the
					// returned question is ignored.
					when (smartChatService.currentSessionStatus) {
						null,
						SmartChatSessionStatus.LAST_QUESTION,
						SmartChatSessionStatus.SESSION_COMPLETED -> {
							closeScreen()
						}
						else -> {
							view?.setSendAnswerLoaderVisibility(false)
							refreshQuestionView(it)
						}
					}
				}, {
					view?.setSendAnswerLoaderVisibility(false)
					dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
				})
			)
		}
	}

	fun onBackClicked() {
		view?.setSendAnswerLoaderVisibility(true) {
			compositeDisposable.add(smartChatService
				.back()
				.compose(composer.single())
				.subscribe({

					// Same status rule as sendAnswer, applied to the question returned by back().
					when (smartChatService.currentSessionStatus) {
						null,
						SmartChatSessionStatus.LAST_QUESTION,
						SmartChatSessionStatus.SESSION_COMPLETED -> {
							closeScreen()
						}
						else -> {
							view?.setSendAnswerLoaderVisibility(false)
							refreshQuestionView(it)
						}
					}

				}, {
					view?.setSendAnswerLoaderVisibility(false)
					dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
				})
			)
		}
	}

	private fun refreshQuestionView(question: Question) {

		view?.setBackButtonTitle(question.returnTitle)
		view?.setTitle(question.title)
		view?.setBackViewVisibility(question.returnAvailability)
		view?.changeAnswersViewType(mapQuestionTypeToAnswerViewType(question.type))
	}

	/**
	 * Each handled type maps to the same-named enum value; any other type throws
	 * IllegalArgumentException.
	 */
	private fun mapQuestionTypeToAnswerViewType(type: Question.Type): AnswerViewType {

		return when (type) {
			Question.Type.TEXT -> AnswerViewType.TEXT
			Question.Type.DOUBLE_PICKER -> AnswerViewType.DOUBLE_PICKER
			Question.Type.SINGLE_PICKER -> AnswerViewType.SINGLE_PICKER
			Question.Type.MULTI -> AnswerViewType.MULTI
			Question.Type.SINGLE_SIMPLE -> AnswerViewType.SINGLE_SIMPLE
			else ->
				throw IllegalArgumentException("This type now allowed here: $type")
		}
	}
}
