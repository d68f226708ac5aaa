package ru.velnevan.app.ui.main.medcard

import org.koin.dsl.module
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.photo_picker.PhotoPicker
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.services.change_medcard_photo.ChangeMedcardPhotoService
import ru.velnevan.app.models.services.delete_medcard.DeleteMedcardService

val medcardScreenModule = module {
    // factory builds a new ViewModel on every resolution, with each dependency resolved by its
    // explicit type. medcardId is the screen's Koin parameter and is null for the main medcard.
    factory { (medcardId: Long?) -> ViewModel(medcardId, get<MedcardsRepository>(), get<PhotoPicker>(), get<DeleteMedcardService>(), get<DialogsManager>(), get<ChangeMedcardPhotoService>(), get<ConsultationsRepository>(), get<MedcardToPresModelMapper>(), get<ConsultationToPresModelMapper>()) }
    // Both mappers are factories, so each ViewModel gets its own mapper instance.
    factory { MedcardToPresModelMapper() }
    factory { ConsultationToPresModelMapper() }
}
