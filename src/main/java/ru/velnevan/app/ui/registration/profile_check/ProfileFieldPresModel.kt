/*
 * Two row shapes for the profile list. Text has a mutable value and an editable flag, Input has an
 * optional mask, and both carry code, title and required.
 */
package ru.velnevan.app.ui.registration.profile_check

sealed class ProfileFieldPresModel {

    data class Text(
        val code: String,
        val title: String,
        var value: String,
        val editable: Boolean,
        val required: Boolean
    ) : ProfileFieldPresModel()

    data class Input(
        val code: String,
        val title: String,
        val value: String,
        val mask: String?,
        val required: Boolean
    ) : ProfileFieldPresModel()
}
