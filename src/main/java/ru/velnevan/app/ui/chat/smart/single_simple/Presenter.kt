/*
 * Backs the single-choice answer screen. On create it checks the type of the service's current
 * question, turns each answer into a tappable title widget and sends the list to the view. A tap
 * finds the matching answer by id and stores it, then tells the view it is ready and triggers
 * sending right away. getAnswer needs a prior tap, because the selected answer starts as null.
 */
package ru.velnevan.app.ui.chat.smart.single_simple

import org.koin.core.component.inject
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.chat.smart.SingleSimpleQuestion
import ru.velnevan.app.models.services.chat.smart.SmartChatAnswer
import ru.velnevan.app.models.services.chat.smart.SmartChatService
import ru.velnevan.app.widgets.text_title.TitleItemWidget
import ru.velnevan.app.widgets.text_title.TitlePresModel

class Presenter(view: View) : MvpPresenter<View>(view) {

    private val smartChatService: SmartChatService by inject()

    private val singleSimpleAnswersToPresModelMapper = SingleSimpleAnswersToPresModelMapper()

    private var selectedAnswer: SingleSimpleQuestion.Answer? = null

    override fun onCreate() {
        val currentQuestion = smartChatService.currentQuestion as? SingleSimpleQuestion
            ?: error("Current question must be SingleSimpleQuestion. Found: ${smartChatService.currentQuestion::class.java}")

        runOnView {
            showContent(mapData(currentQuestion.answers))
        }
    }

    private fun mapData(answers: List<SingleSimpleQuestion.Answer>) = ArrayList<WidgetItem>()
        .apply {
            // isLast is true only for the final entry; with three answers, only index 2 gets it.
            answers.forEachIndexed { index, answer ->
                add(
                    TitleItemWidget(
                        singleSimpleAnswersToPresModelMapper.map(
                            from = answer,
                            isLast = answers.size - 1 == index
                        ).apply {
                            onClick = ::onAnswerSelected
                        }
                    )
                )
            }
        }

    private fun onAnswerSelected(answer: TitlePresModel) {
        // A plain cast is used here because onCreate has already checked this type.
        val currentQuestion = smartChatService.currentQuestion as SingleSimpleQuestion

        // first throws if no answer has the tapped id; the ids come from these same answers.
        selectedAnswer = currentQuestion.answers.first { it.id == answer.id }

        runOnView {
            notifyOnAnswerReady(isAnswerReady())
            performSendClick()
        }
    }

    fun isAnswerReady() = selectedAnswer != null

    fun getAnswer() = SmartChatAnswer(
        singleSimpleAnswers = listOf(selectedAnswer!!)
    )

}
