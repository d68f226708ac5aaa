/*
 * Keeps the answers chosen for the current multi-select question in a shared basket service and
 * turns the question's items into card widgets. onCreate must run first, since it loads
 * currentQuestion from the chat service. Each card click goes through onAnswerClicked, which
 * either sends a nested answer at once or toggles a flat one and rebuilds the list.
 */
package ru.velnevan.app.ui.chat.smart.multi

import org.koin.core.component.inject
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.chat.smart.MultiQuestion
import ru.velnevan.app.models.services.chat.smart.SmartChatAnswer
import ru.velnevan.app.models.services.chat.smart.SmartChatService
import ru.velnevan.app.models.services.chat.smart.basket.SmartChatMultiAnswerBasketService
import ru.velnevan.app.widgets.select_card.SelectCardItemWidget

class Presenter(view: View) : MvpPresenter<View>(view) {

    private lateinit var currentQuestion: MultiQuestion

    private val smartChatService: SmartChatService
            by inject()
    private val smartChatMultiAnswerBasketService: SmartChatMultiAnswerBasketService
            by inject()
    private val multiQuestionAnswerToPresModelMapper = MultiQuestionAnswerToPresModelMapper()

    override fun onCreate() {
        // Fails fast, naming the actual class, if the current question is of any other type.
        currentQuestion = smartChatService.currentQuestion as? MultiQuestion ?: throw IllegalStateException(
            "Current question must be MultiQuestion. Found: ${smartChatService.currentQuestion::class.java}"
        )

        refreshAnswers()
    }

    /**
     * Ready once the basket holds at least one item; getAnswer hands over those same items.
     */
    fun isAnswerReady(): Boolean = smartChatMultiAnswerBasketService.all.isNotEmpty()

    fun getAnswer(): SmartChatAnswer = SmartChatAnswer(answers = smartChatMultiAnswerBasketService.all)

    private fun refreshAnswers() {
        view?.refreshAnswers(mapData(currentQuestion.answers))
    }

    private fun mapData(items: List<MultiQuestion.Item>): List<WidgetItem> {
        // Collects the ids blocked by selected items, e.g. blocksIfSelected [3, 4] and null give
        // [3, 4]; distinct works on whole lists, so an id can repeat, which contains ignores.
        val disabledItemsIds = smartChatMultiAnswerBasketService.all
            .mapNotNull { it.blocksIfSelected }
            .distinct()
            .flatten()

        val checkedItemsIds = smartChatMultiAnswerBasketService.all.map { it.id }

        return mutableListOf<WidgetItem>().apply {
            items.forEachIndexed { i, item ->
                val widgetItem = SelectCardItemWidget(
                    multiQuestionAnswerToPresModelMapper.map(
                        from = item,
                        disabledItemsIds = disabledItemsIds,
                        checkedItemsIds = checkedItemsIds,
                        isLast = items.size - 1 == i
                    ).apply { onClick = { it.id?.let { id -> onAnswerClicked(id) } } }
                )

                add(widgetItem)
            }
        }
    }

    fun onAnswerClicked(answerId: Long) {
        // Throws if the id is not among the question's answers.
        val item = currentQuestion.answers.first { it.id == answerId }

        when {
            // A nested answer replaces the whole basket and is sent at once, with no readiness
            // update or list rebuild.
            item.hasNesting -> {
                smartChatMultiAnswerBasketService.clear()
                smartChatMultiAnswerBasketService.add(item)
                view?.performSendClick()
            }
            else -> {
                // Flat answers toggle by id, then readiness and every card's checked and enabled
                // state are recomputed from the basket.
                if (smartChatMultiAnswerBasketService.all.map { it.id }.contains(item.id)) {
                    smartChatMultiAnswerBasketService.remove(item)
                } else {
                    smartChatMultiAnswerBasketService.add(item)
                }
                view?.notifyOnAnswerReady(smartChatMultiAnswerBasketService.all.isNotEmpty())
                refreshAnswers()
            }
        }
    }
}
