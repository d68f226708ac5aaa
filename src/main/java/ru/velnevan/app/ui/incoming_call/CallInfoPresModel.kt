/*
 * Carries the call type text and the doctor's avatar and name for display.
 */
package ru.velnevan.app.ui.incoming_call

data class CallInfoPresModel(
    val type: String,
    val doctor: Doctor
) {
    data class Doctor(
        val avatar: String?,
        val name: String
    )
}
