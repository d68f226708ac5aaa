/*
 * Lets the single-picker presenter hand drum content to its screen.
 */
package ru.velnevan.app.ui.chat.smart.single_picker

interface View {

    fun showContent(content: ContentPresModel)
}
