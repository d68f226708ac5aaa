/*
 * The two states the confirmation screen renders: a loading placeholder or mapped order content.
 */
package ru.velnevan.app.ui.confirm_create_appeal

sealed class ScreenState {

    class Content(val item: OrderInfoAppealPresModel) : ScreenState()

    object Loading : ScreenState()
}
