/*
 * Holds the hint and current text shown in a text answer field.
 */
package ru.velnevan.app.ui.chat.smart.text

data class ContentPresModel(val hint: String, val text: String)
