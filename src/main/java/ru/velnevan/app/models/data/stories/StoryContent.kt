/*
 * Holds one story slide: its image URL, optional title, description, colour strings, read flag and
 * optional action.
 */
package ru.velnevan.app.models.data.stories

data class StoryContent(
    val id: Int,
    val imageUrl: String,
    val title: String?,
    val titleColor: String?,
    val description: String,
    val descriptionColor: String?,
    val read: Boolean,
    val action: StoryAction?
)
