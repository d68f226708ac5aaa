/*
 * The screen is either loading or showing one expert's presentation model.
 */
package ru.velnevan.app.ui.doctor_expert

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: DoctorExpertDetailsPresModel) : ScreenState()
}
