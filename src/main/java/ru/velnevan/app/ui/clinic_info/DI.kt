/*
 * Registers in Koin the clinic info view model and the mapper it needs. When the view model is
 * requested, Koin resolves its clinic id, repositories and mapper through get().
 */
package ru.velnevan.app.ui.clinic_info

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.velnevan.app.ui.clinic.ClinicToPresModelMapper
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.clinic.repository.ClinicRepository
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository

val clinicInfoPopupModule = module {

    viewModel {
        ViewModel(
            selectedClinicId = get(),
            clinicRepository = get(),
            clinicFilterRepository = get(),
            chatAssistantRepository = get(),
            clinicToPresModelMapper = get()
        )
    }

    factory {
        // Factory scope builds a new mapper on each request, using the context given to Koin at
        // start-up through androidContext.
        ClinicToPresModelMapper(androidContext())
    }
}
