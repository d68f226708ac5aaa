/*
 * Immutable value holder for consultation results with nested doctor details; as data classes,
 * both get structural equality and copy().
 */
package ru.velnevan.app.ui.consultation_results

data class ConsultationResultsPresModel(
    val doctor: Doctor,
    val startDateTime: String,
    val canRepeatOrder: Boolean,
    val results: List<ResultsListItemPresModel>,
    val isResults: Boolean,
    val chatButtonText: String,
    val roleAssistant: Boolean,
    val type: Long
) {
    /**
     * avatar is the only nullable field here, so callers must handle its absence.
     */
    data class Doctor(
        val avatar: String?,
        val experience: String,
        val name: String
    )
}
