package ru.velnevan.app.ui.consultation_details

/**
 * Loading is one shared instance; Content carries the consultation to render.
 */
sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: ConsultationPresModel) : ScreenState()
}
