/*
 * Registers the basket view model, built from five injected dependencies, along with the mapper,
 * which is created anew on each request.
 */
package ru.velnevan.app.ui.analyzes_basket

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val analyzesBasketScreenModule = module {
    viewModel{ ViewModel(get(), get(), get(), get(), get()) }
    factory{ AnalyzesBasketToPresModelMapper() }
}
