/*
 * Keeps the chosen items in an ordered list and, after each add, remove or clear, pushes a fresh
 * copy of that list to the subject, so only observers subscribed at that moment receive it.
 */
package ru.velnevan.app.models.services.chat.smart.basket

import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.chat.smart.MultiQuestion

class SmartChatMultiAnswerBasketServiceImpl : SmartChatMultiAnswerBasketService {

    private val answers = mutableListOf<MultiQuestion.Item>()

    override val onBasketChangedSubject: PublishSubject<List<MultiQuestion.Item>> = PublishSubject.create()

    override val all: List<MultiQuestion.Item>
        get() = answers.toList()

    override fun add(answer: MultiQuestion.Item) {
        answers.add(answer)
        onBasketChangedSubject.onNext(all)
    }

    override fun remove(answer: MultiQuestion.Item) {
        // Matches by id rather than by equality, so every entry sharing that id goes at once,
        // including duplicates added twice.
        answers.removeAll { it.id == answer.id }
        onBasketChangedSubject.onNext(all)
    }

    override fun clear() {
        answers.clear()
        onBasketChangedSubject.onNext(all)
    }
}
