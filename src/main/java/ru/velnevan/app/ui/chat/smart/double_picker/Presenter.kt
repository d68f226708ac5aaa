/*
 * Takes the current smart chat question, which must be a double picker, and keeps both drums'
 * answer items plus the selected index for each. onCreate must run before getAnswer, because it
 * fills the lists that the indices point into. The view updates the indices as the drums snap.
 */
package ru.velnevan.app.ui.chat.smart.double_picker

import org.koin.core.component.inject
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.chat.smart.DoublePickerQuestion
import ru.velnevan.app.models.services.chat.smart.SmartChatAnswer
import ru.velnevan.app.models.services.chat.smart.SmartChatService

class Presenter(view: View) : MvpPresenter<View>(view) {

    private val smartChatService: SmartChatService by inject()

    private val answerItemToPresModelMapper = AnswerItemToPresModelMapper()

    /**
     * Both indices start at 0, which matches the view's default of adapter position 1.
     */
    private var selectedLeftPosition: Int = 0
    private var selectedRightPosition: Int = 0

    private val leftAnswers = mutableListOf<DoublePickerQuestion.Answer.Item>()
    private val rightAnswers = mutableListOf<DoublePickerQuestion.Answer.Item>()

    override fun onCreate() {
        // Any other question type fails at once with an IllegalStateException that names the class
        // found.
        val question = smartChatService.currentQuestion
                as? DoublePickerQuestion ?: throw IllegalStateException(
            "Current question must be DoublePickerQuestion. Found: ${smartChatService.currentQuestion::class.java}"
        )

        leftAnswers.addAll(question.answers.leftDrum)
        rightAnswers.addAll(question.answers.rightDrum)

        view?.showContent(
            ContentPresModel(
                leftItems = question.answers.leftDrum.map { answerItemToPresModelMapper.map(it) },
                rightItems = question.answers.rightDrum.map { answerItemToPresModelMapper.map(it) },
                divider = question.answers.delimiter
            )
        )
    }

    fun onLeftDrumSelectionChanged(newPosition: Int) {
        selectedLeftPosition = newPosition
    }

    fun onRightDrumSelectionChanged(newPosition: Int) {
        selectedRightPosition = newPosition
    }

    fun getAnswer(): SmartChatAnswer {

        // Builds an answer with one item per drum and no delimiter. An index outside either list
        // makes the lookup throw IndexOutOfBoundsException.
        val updatedAnswer = DoublePickerQuestion.Answer(
            delimiter = null,
            leftDrum = listOf(leftAnswers[selectedLeftPosition]),
            rightDrum = listOf(rightAnswers[selectedRightPosition])
        )

        return SmartChatAnswer(doublePickerAnswer = updatedAnswer)
    }
}
