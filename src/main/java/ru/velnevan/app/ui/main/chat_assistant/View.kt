/*
 * Screen contract through which chat logic pushes messages and shows input controls.
 */
package ru.velnevan.app.ui.main.chat_assistant

interface View{

    fun refreshChatMessages(messages: List<ChatMessagePresModel>)
    fun showChatMessages(showInputsControllsContainer: Boolean)
    fun showTextInputControl()
}
