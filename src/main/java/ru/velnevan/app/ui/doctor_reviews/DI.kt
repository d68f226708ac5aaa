/*
 * Registers with Koin the reviews screen's view model and a doctor review mapper, which is created
 * anew for each injection.
 */
package ru.velnevan.app.ui.doctor_reviews

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val doctorReviewsScreenModule = module {
    viewModel { ViewModel(get(), get(), get(), get()) }
    factory { DoctorReviewToPresModelMapper() }
}
