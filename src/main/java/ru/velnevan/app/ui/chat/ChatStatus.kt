package ru.velnevan.app.ui.chat

/**Статус собеседника - текст, печатает ли он сейчас и цвет текста.*/
data class ChatStatus(
    val writing: Boolean,
    val text: String,
    val color: Int? = null
)
