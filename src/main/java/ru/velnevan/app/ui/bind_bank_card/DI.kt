/*
 * Registers the card-binding view model with Koin, taking BindBankCardService from the graph.
 */
package ru.velnevan.app.ui.bind_bank_card

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val bindBankCardScreenModule = module {

    viewModel {
        ViewModel(
            bindBankCardService = get(),
        )
    }
}
