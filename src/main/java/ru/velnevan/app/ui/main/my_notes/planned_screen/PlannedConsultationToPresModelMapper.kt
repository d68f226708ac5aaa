/*
 * Turns consultations into presentation models for the planned notes list, sorted with the latest
 * slot date first. Each model is built by createConsultation, which reads translated labels from
 * the cached translations repository and compares the patient against the main medcard. The
 * patient label uses the medcard's relationship name when the ids match; otherwise it is the last
 * name plus initials, such as "Lastname N.M.".
 */
package ru.velnevan.app.ui.main.my_notes.planned_screen

import java.util.Locale

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.consultations.ConsultationType
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.widgets.consultation.my_notes.ConsultationPresModel

class PlannedConsultationToPresModelMapper : KoinComponent {

  private val translationsRepository by inject<TranslationsRepository>()
  private val medcardsRepository by inject<MedcardsRepository>()
  /**
   * Read from the cache once, on the first patientName build, and then reused for every later
   * mapping by this instance.
   */
  private val medcard by lazy { medcardsRepository.loadMainMedcardFromCache() }

  fun map(from: List<Consultation>): List<ConsultationPresModel> {
    // sortedBy is stable, so reversing afterwards puts items with equal slot dates in the reverse
    // of their input order. An empty input gives an empty list.
    return from
        .map { createConsultation(it) }
        .sortedBy { it.slotDate }
        .reversed()
  }

  private fun createConsultation(it: Consultation): ConsultationPresModel {
    return ConsultationPresModel(
        id = it.id,
        labId = it.laboratory?.id,
        doctorId = it.doctor.id,
        specializationId = it.slotSpecialization.id,
        status = it.status,
        statusText = when (it.type) {
          // Only laboratory orders get a status text, chosen by status; every other type gets an
          // empty string.
          ConsultationType.LABORATORY -> when (it.status) {
            ConsultationStatus.ANALYZES_AWAITING -> translationsRepository.findTranslationInCache("order.list.event.status.awaiting")
            ConsultationStatus.ANALYZES_PLACED -> translationsRepository.findTranslationInCache("order.list.event.status.placed")
            else -> translationsRepository.findTranslationInCache("consultation.type.online.description.processed")
          }
          else -> ""
        },
        typeString = when (it.type) {
          // Whichever title is chosen then gets its first character uppercased with Locale.ROOT,
          // so "online" becomes "Online". An empty translation is left as it is.
          ConsultationType.LABORATORY -> translationsRepository.findTranslationInCache("order.type.laboratory.title")
          ConsultationType.CONSULTATION -> translationsRepository.findTranslationInCache("main.consultation.type.online")
          ConsultationType.DUTY_CONSULTATION -> translationsRepository.findTranslationInCache("main.consultation.type.online")
          ConsultationType.CLINIC -> translationsRepository.findTranslationInCache("main.consultation.type.clinic")
        }.let { if (it.isNotEmpty()) it.substring(0, 1).uppercase(Locale.ROOT) + it.substring(1) else it },
        slotDate = it.slotDate,
        time = when (it.laboratory) {
          // Only non-lab items show a start time, formatted on a 24-hour clock, e.g. 09:05.
          null -> it.slotTimeFrom.formatTo("HH:mm")
          else -> ""
        },
        serviceContent = when {
          // The order of checks matters: a laboratory wins over a doctor, and a fake doctor falls
          // back to the specialization name.
          it.laboratory != null -> it.laboratory.address
          !it.doctorFake -> it.doctor.fullName
          else -> it.slotSpecialization.name
        },
        servicePhoto = when {
          // A fake doctor without a laboratory has no photo.
          it.laboratory != null -> it.laboratory.picture
          !it.doctorFake -> it.doctor.photo
          else -> null
        },
        patientName = "${
          translationsRepository.findTranslationInCache("my.orders.patient")
        }: ${
          if (medcard.id == it.emc.id)
            medcard.relationship.name
          else
            "${it.emc.lastName}${
              if (!it.emc.name.isNullOrEmpty()) " ${it.emc.name.first()}." else ""
            }${
              if (!it.emc.middleName.isNullOrEmpty()) it.emc.middleName.first() + "." else ""
            }"
        }",
        patientPhoto = it.emc.photo,
        serviceTitle = when {
          // A laboratory with no network name gets an empty title rather than null.
          it.laboratory != null -> it.laboratory.networkName ?: ""
          !it.doctorFake -> it.slotSpecialization.name
          else -> ""
        },
        isLab = it.laboratory != null,
        isActive = (it.status == ConsultationStatus.WAITING || it.status == ConsultationStatus.CONNECTED),
        type = it.type,
        doctorFake = it.doctorFake
    )
  }
}
