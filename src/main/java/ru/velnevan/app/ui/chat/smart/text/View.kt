/*
 * Contract through which the presenter pushes content to the text answer screen.
 */
package ru.velnevan.app.ui.chat.smart.text

interface View {

    fun refreshContent(content: ContentPresModel)
}
