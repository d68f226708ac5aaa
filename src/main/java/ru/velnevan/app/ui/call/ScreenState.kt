package ru.velnevan.app.ui.call

/**
 * Loading shows the full-screen loader. Content fills in the doctor info and hides the loader.
 */
sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: DoctorInfoPresModel) : ScreenState()
}
