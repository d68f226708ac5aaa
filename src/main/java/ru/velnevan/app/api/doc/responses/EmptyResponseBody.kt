package ru.velnevan.app.api.doc.responses

/**
 * Пустой ответ на запрос
 */
class EmptyResponseBody(val success: Boolean = false)
