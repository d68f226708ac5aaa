package ru.velnevan.app.ui.specialization_details

/**
 * Loading shows the loader. Content carries the loaded specialization.
 */
sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: SpecializationPresModel) : ScreenState()
}
