/*
 * Declares a mutable basket of multi-question items, plus a subject through which the basket's
 * list can be observed.
 */
package ru.velnevan.app.models.services.chat.smart.basket

import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.chat.smart.MultiQuestion

interface SmartChatMultiAnswerBasketService {

    val onBasketChangedSubject: PublishSubject<List<MultiQuestion.Item>>

    val all: List<MultiQuestion.Item>

    fun add(answer: MultiQuestion.Item)

    fun remove(answer: MultiQuestion.Item)

    fun clear()
}
