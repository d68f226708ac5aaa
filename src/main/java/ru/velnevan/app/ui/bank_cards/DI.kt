/*
 * Koin module that supplies the bank cards screen's ViewModel with its injected dependencies and
 * registers the mapper it needs.
 */
package ru.velnevan.app.ui.bank_cards

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val bankCardsScreenModule = module {
    viewModel {
        ViewModel(
            bankCardsRepository = get(),
            deleteBankCardService = get(),
            dialogsManager = get(),
            bindBankCardService = get(),
            bankCardToPresModelMapper = get(),
        )
    }
    // A factory creates a new mapper each time one is requested.
    factory { BankCardToPresModelMapper() }
}
