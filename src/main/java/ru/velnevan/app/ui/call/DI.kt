package ru.velnevan.app.ui.call

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val callScreenModule = module {
    // consultationId and chatId are taken by position from the injection parameters, so callers
    // must pass them in this order.
    viewModel { (consultationId: Long, chatId: Long) ->
        ViewModel(
            consultationId,
            chatId,
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
    // factory gives each injection its own mapper instance.
    factory { ConsultationDetailsToPresModelMapper() }
}
