/*
 * The screen is either loading or shows one mapped doctor model.
 */
package ru.velnevan.app.ui.doctor

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(
        val item: DoctorPresModel
    ) : ScreenState()
}
