/*
 * Describes one profile field from the server: its code keys edits, and required gates saving.
 */
package ru.velnevan.app.models.services.confirm_profile_fields

class ProfileField(
    val id: Long,
    val code: String,
    val name: String?,
    val mask: String?,
    val value: String?,
    val editable: Boolean,
    val required: Boolean,
    val items: List<Item>?
) {
    class Item(
        val id: Long,
        val name: String
    )
}
