/*
 * Lists the calls the presenter uses to update the popup's titles, loader and answer input.
 */
package ru.velnevan.app.ui.chat.smart

interface View {
    fun setTitle(title: String)
    fun setBackButtonTitle(title: String)
    fun setBackViewVisibility(visible: Boolean)
    /**
     * The empty default lets callers leave out the completion callback.
     */
    fun setSendAnswerLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = { })
    fun changeAnswersViewType(type: AnswerViewType)
}
