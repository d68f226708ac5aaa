/*
 * Declares the display operations a chat screen implements, covering toolbar, message list,
 * opponent status, input controls and the refuse panel, so callers drive it without touching
 * widgets.
 */
package ru.velnevan.app.ui.chat

import ru.velnevan.app.widgets.select_title.DialogItem

interface View {
    fun refreshToolbarTitle(text: String?)
    fun setMenuVisibility(visible: Boolean)
    fun setEndingMark(text: String)
    fun setInputControlsVisibility(visible: Boolean)
    fun showChatMessages(showInputsControllsContainer: Boolean)
    fun refreshChatMessages(messages: List<ChatMessagePresModel>)
    fun refreshOpponentStatusView(model: ChatStatus)
    /**
     * Optional callbacks default to no-ops, so callers may omit them.
     */
    fun setLoadInputsLoaderVisibility(visible: Boolean, onAnimationEnd: (() -> Unit) = {})

    fun setRefuseSmartChatPanelText(text: String)
    fun setRefuseSmartChatLoaderVisibility(visible: Boolean, onAnimationEnd: () -> Unit = {})
    fun setRefuseSmartChatPanelVisibility(visible: Boolean)

    fun showTextInputControl()
    fun showTsarQuestionInputControl(answers: List<DialogItem>)
}
