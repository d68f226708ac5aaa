/*
 * A story entry with a read flag and its list of content items.
 */
package ru.velnevan.app.models.data.shop

import ru.velnevan.app.models.data.stories.StoryContent

class Stories(
    val id: Int,
    val imageUrl : String?,
    val title : String,
    val read : Boolean,
    val content : List<StoryContent>
)
