/*
 * Registers the documents view model with Koin, built from five runtime parameters plus four
 * injected dependencies, and a new mapper per request.
 */
package ru.velnevan.app.ui.documents

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val documentsScreenModule = module {
    viewModel { (productId: Long?, partnerId: Long?, slotId: Long?, documentsSource: String, filter: String?) ->
        ViewModel(
            productId, partnerId, slotId, documentsSource, filter,
            get(), get(), get(), get()
        )
    }
    factory { DocumentShortInfoToPresModelMapper() }
}
