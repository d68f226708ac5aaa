package ru.velnevan.app.ui.analyses_details

/**
 * Loading is one shared instance; Content carries the laboratory and description rows.
 */
sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: AnalysisDetailsPresModel) : ScreenState()
}
