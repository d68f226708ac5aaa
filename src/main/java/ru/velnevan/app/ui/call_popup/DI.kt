/*
 * Koin module: the view model gets five dependencies resolved from the graph, and factory builds a
 * new mapper for each injection.
 */
package ru.velnevan.app.ui.call_popup

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val callPopupScreenModule = module {
    viewModel { ViewModel(get(), get(), get(), get(), get())  }
    factory { CallPopupToPresModelMapper()  }
}
