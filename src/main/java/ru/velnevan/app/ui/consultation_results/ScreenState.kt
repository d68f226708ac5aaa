/*
 * Holds the two consultation results screen states: loading, or loaded content.
 */
package ru.velnevan.app.ui.consultation_results

sealed class ScreenState {
    object Loading : ScreenState()

    class Content(
        val item: ConsultationResultsPresModel
    ) : ScreenState()
}
