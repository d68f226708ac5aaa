package ru.velnevan.app.ui.consultation_started

/**
 * Loading shows the loader. Content carries the consultation to show.
 */
sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: ConsultationPresModel) : ScreenState()
}
