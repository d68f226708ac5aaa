/*
 * The contract the presenter uses to push both drums' content.
 */
package ru.velnevan.app.ui.chat.smart.double_picker

interface View {

    fun showContent(content: ContentPresModel)
}
