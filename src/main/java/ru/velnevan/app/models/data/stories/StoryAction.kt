/*
 * Holds a story's optional action: label text, link URL, and text and background colour strings,
 * each nullable.
 */
package ru.velnevan.app.models.data.stories

data class StoryAction(
    val text: String?,
    val url: String?,
    val textColor: String?,
    val backgroundColor: String?
)
