/*
 * Registers the screen's view model with Koin, taking the product id from the creation parameters,
 * and builds a new specialization mapper on each request.
 */
package ru.velnevan.app.ui.main.shop.product_specialists

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val productSpecialistsScreenModule = module {
    viewModel {
        ViewModel(
            productId = get(),
            productService = get(),
            specializationToPresModelMapper = get()
        )
    }
    factory { SpecializationToPresModelMapper() }
}
