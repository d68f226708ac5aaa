/*
 * Registers the review popup view model in Koin, built without arguments.
 */
package ru.velnevan.app.ui.complete_consultation_review

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val completeConsultationReviewPopupModule = module {
    viewModel { ViewModel() }
}
