package ru.velnevan.app.ui.main.sign_up

import ru.velnevan.app.base.widgets.ItemData

/**
 * One story preview. The click hands over the story's id; it does nothing until setOnClick sets it.
 */
class StoryPresModel(
    val id: Int,
    val imageUrl: String?,
    val title: String,
    val read: Boolean
) : ItemData {

    private var onClickListener: (id: Int) -> Unit = {}

    fun setOnClick(onClick: (id: Int) -> Unit) {
        onClickListener = onClick
    }

    fun onClick(id: Int) = onClickListener(id)
}
