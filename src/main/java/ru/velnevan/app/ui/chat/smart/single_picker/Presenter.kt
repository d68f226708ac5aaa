/*
 * Backs the single-picker answer screen. On create it fails unless the service's current question
 * is a single-picker one. It then copies that question's answers and sends them to the view as
 * drum values. The view reports the drum position, and getAnswer returns the answer at that index
 * as a one-element list.
 */
package ru.velnevan.app.ui.chat.smart.single_picker

import org.koin.core.component.inject
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.chat.smart.SinglePickerQuestion
import ru.velnevan.app.models.services.chat.smart.SmartChatAnswer
import ru.velnevan.app.models.services.chat.smart.SmartChatService

class Presenter(view: View) : MvpPresenter<View>(view) {

    private val smartChatService: SmartChatService by inject()

    private val answerItemToPresModelMapper = AnswerItemToPresModelMapper()

    private val answers = mutableListOf<SinglePickerQuestion.Item>()
    /**
     * Starts at 0, so the first answer is returned if the drum never reports a move.
     */
    private var selectedPosition = 0

    override fun onCreate() {
        val currentQuestion = smartChatService.currentQuestion as? SinglePickerQuestion
            ?: error("Current question must be SinglePickerQuestion. Found: ${smartChatService.currentQuestion::class.java}")

        answers.addAll(currentQuestion.answers)

        runOnView {
            showContent(
                ContentPresModel(
                    items = currentQuestion.answers.map(answerItemToPresModelMapper::map)
                )
            )
        }
    }

    fun onDrumSelectionChanged(newPosition: Int) {
        selectedPosition = newPosition
    }

    fun getAnswer() = SmartChatAnswer(
        singlePickerAnswer = listOf(
            answers[selectedPosition]
        )
    )
}
