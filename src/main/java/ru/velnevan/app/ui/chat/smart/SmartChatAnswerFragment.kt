/*
 * Base for fragments that build a SmartChatAnswer, exposing it, whether it is ready, and a
 * readiness callback that does nothing by default.
 */
package ru.velnevan.app.ui.chat.smart

import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.services.chat.smart.SmartChatAnswer

abstract class SmartChatAnswerFragment<P : MvpPresenter<*>> : MvpFragment<P>() {

	abstract val answer: SmartChatAnswer
	abstract val isAnswerReady: Boolean
	var onAnswerReadyChanged: (Boolean) -> Unit = {}
}
