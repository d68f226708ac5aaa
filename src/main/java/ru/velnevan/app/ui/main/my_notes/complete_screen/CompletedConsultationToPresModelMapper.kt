/*
 * Turns finished consultation records into presentation models for the completed-notes list,
 * mapping each record on its own. The consultation type and status choose translation keys, which
 * are resolved through the translations cache. The laboratory, doctor and patient card fields fill
 * the titles, images and patient line. The main medical card is read from the cache once and then
 * reused to decide how the patient is named.
 */
package ru.velnevan.app.ui.main.my_notes.complete_screen

import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.consultations.ConsultationType
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.widgets.consultation.my_notes.ConsultationPresModel

class CompletedConsultationToPresModelMapper : KoinComponent {
    private val translationsRepository: TranslationsRepository by inject()
    private val medcardsRepository: MedcardsRepository by inject()
    /**
     * Lazy, so the cache is first read when a consultation is mapped and never for an empty list.
     * Later calls reuse this card even if the cache changes.
     */
    private val medcard: Medcard by lazy { medcardsRepository.loadMainMedcardFromCache() }

    fun map(from: List<Consultation>): List<ConsultationPresModel> = from.map { createConsultation(it) }

    /**
     * Uses the receiver as a translation key and returns whatever the cache holds for it.
     */
    private fun String.localized(): String = translationsRepository.findTranslationInCache(this)

    private fun createConsultation(consultation: Consultation): ConsultationPresModel = with(consultation) {
        // Both online types share one key. The first character is uppercased with Locale.ROOT, so
        // a translation "abc" becomes "Abc" whatever the device locale.
        val typeName =
            when (type) {
                ConsultationType.CLINIC -> "main.consultation.type.clinic"
                ConsultationType.LABORATORY -> "order.type.laboratory.title"
                ConsultationType.CONSULTATION -> "main.consultation.type.online"
                ConsultationType.DUTY_CONSULTATION -> "main.consultation.type.online"
            }.localized().replaceFirstChar { it.uppercase(Locale.ROOT) }

        // Any status not listed for a type falls back to the online "processed" key, even for
        // clinic and laboratory visits.
        val descriptionNameId = when (type) {
            ConsultationType.CLINIC -> when (status) {
                ConsultationStatus.ENDED -> "consultation.type.clinic.description.ended"
                ConsultationStatus.FILLED -> "consultation.type.clinic.description.filled"
                ConsultationStatus.CANCELED -> "consultation.type.clinic.description.canceled"
                ConsultationStatus.COMPLETED_UNSUCCESSFULLY -> "consultation.type.clinic.description.completed.unsuccessfully"
                else -> "consultation.type.online.description.processed"
            }
            ConsultationType.LABORATORY -> when (status) {
                ConsultationStatus.ANALYZES_FINISHED -> "order.list.event.status.finished"
                else -> "consultation.type.online.description.processed"
            }
            else -> when (status) {
                ConsultationStatus.ENDED -> "consultation.type.online.description.ended"
                ConsultationStatus.FILLED -> "consultation.type.online.description.filled"
                ConsultationStatus.CANCELED -> "consultation.type.online.description.canceled"
                ConsultationStatus.COMPLETED_UNSUCCESSFULLY -> "consultation.type.online.description.completed.unsuccessfully"
                else -> "consultation.type.online.description.processed"
            }
        }.localized()

        // Arguments are positional, so their order must match the constructor. The flag after type
        // is true only for WAITING or CONNECTED.
        ConsultationPresModel(
            id,
            laboratory?.id,
            doctor.id,
            slotSpecialization.id,
            status,
            descriptionNameId,
            typeName,
            slotDate,
            if (laboratory == null) slotTimeFrom.formatTo("HH:mm") else "",
            if (laboratory != null) {
                // Title priority: laboratory address, then the doctor's name unless the doctor is
                // fake, then the specialization name.
                laboratory.address
            } else if (!doctorFake) {
                doctor.fullName
            } else {
                slotSpecialization.name
            },
            if (laboratory != null) {
                // Fake doctors get no picture, so null is passed.
                laboratory.picture
            } else if (!doctorFake) {
                doctor.photo
            } else {
                null
            },
            "my.orders.patient".localized() + ": " +
                if (medcard.id == emc.id) {
                    medcard.relationship.name
                } else {
                    listOf(
                        emc.lastName,
                        emc.name?.getOrNull(0)?.let { "$it." },
                        emc.middleName?.getOrNull(0)?.let { "$it." },
                    ).filterNotNull().joinToString(" ")
                },
            emc.photo,
            if (laboratory != null) {
                // Subtitle is the network name or empty for laboratories and empty for fake
                // doctors; otherwise it is the specialization.
                laboratory.networkName ?: ""
            } else if (doctorFake) {
                ""
            } else {
                slotSpecialization.name
            },
            type,
            this.status in arrayOf(
                ConsultationStatus.WAITING,
                ConsultationStatus.CONNECTED,
            ),
            laboratory != null,
            doctorFake
        )
    }
}
