/*
 * Lists where a documents list is opened from, each with a string value.
 */
package ru.velnevan.app.ui.documents

enum class DocumentsSource(val value: String) {
    REGISTRATION("REGISTRATION"),
    CONSULTATION("CONSULTATION"),
    PRODUCT("PRODUCT")
}
