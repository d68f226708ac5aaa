/*
 * Registers the analyses screen view model with Koin, taking every constructor argument from the
 * graph, plus a fresh mapper per injection.
 */
package ru.velnevan.app.ui.analyzes

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val analyzesScreenModule = module {
    
    viewModel {ViewModel(analysisId = get(), toolbarTitle = get(), analyzesToPresModelMapper=get(), analysisRepository=get(), dialogsManager=get(), screensManager=get())}
    factory{AnalyzesToPresModelMapper()}
}
