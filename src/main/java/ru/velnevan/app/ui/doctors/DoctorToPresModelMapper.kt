/*
 * Turns doctor, expert and help-finding data into presentation models for the doctors screen,
 * taking label text from the translations cache. The clinic filter's specialization id is read
 * once, when the mapper is built, and both list mappers use it to choose which specialization a
 * card shows. Both card types get a two-line name and an experience phrase whose year word is
 * chosen by number. Doctor cards also get a nearest-slot line and a price with a fixed fallback
 * text.
 */
package ru.velnevan.app.ui.doctors

import android.text.SpannableStringBuilder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.doctors.Doctor
import ru.velnevan.app.models.data.doctors_experts.DoctorExpert
import ru.velnevan.app.models.data.help_finding.HelpFindingCard
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.widgets.doctor.DoctorPresModel
import ru.velnevan.app.widgets.doctor_expert.DoctorExpertPresModel
import ru.velnevan.app.widgets.help_finding.HelpFindingPresModel

class DoctorToPresModelMapper : KoinComponent {
    private val translationsRepository by inject<TranslationsRepository>()
    private val clinicFilterRepository by inject<ClinicFilterRepository>()
    /**
     * Initializers run in declaration order, so the injected repository is ready here. The id is
     * never reread, so later filter changes do not reach this instance.
     */
    private val specializationId: Long? = clinicFilterRepository.filterSettings.specializationId

    fun mapDoctors(from: List<Doctor>) = from.map { createDoctor(it, specializationId) }

    fun mapExperts(from: List<DoctorExpert>) = from.map { createDoctorExpert(it, specializationId) }

    /**
     * A null card colour falls back to white before parsing.
     */
    fun mapHelpFind(from: HelpFindingCard) = HelpFindingPresModel(
        title = from.title,
        subTitle = from.subTitle,
        color = ru.velnevan.app.utils.parseColor(from.color ?: "#ffffff"),
        imageUrl = from.imageUrl
    )

    /**
     * The name puts the last name, a space and a line break before the given names, skipping null
     * ones. For example, last name Petrova, first name Anna and no middle name give "Petrova
     * \nAnna". A specialization is shown only when the filter id is set and the doctor has a
     * matching entry; otherwise it is null.
     */
    private fun createDoctor(from: Doctor, specializationId: Long?) = DoctorPresModel(
        id = from.id,
        avatar = from.photo,
        name = "${from.lastName} \n${listOfNotNull(from.firstName, from.middleName).joinToString(separator = " ")}",
        rating = from.estimation,
        nearestAppointmentDate = generateNearestAppointmentDateString(from),
        liked = from.isFavorite,
        isFavorite = from.isFavorite,
        priceText = from.nextSlot.price ?: "Бесплатно",
        specialization = from.specializations.firstOrNull { specializationId != null && it.id == specializationId }
            ?.let { DoctorPresModel.Specialization(id = it.id, title = it.name) },
        appointmentType = null,
        // the years word takes its plural form from the number
        experience = if (from.experience != 0) {
            "${translationsRepository.findTranslationInCache("select.clinic.filter.doctor.experience")} " +
                    "${from.experience} " +
                    when (from.experience) {
                        // Worked cases: 21 picks age.1, 23 picks age.2, and 12 or 25 pick age.5.
                        // Values outside 1 to 60 print the number with an empty year word. Zero
                        // experience gives an empty string with no label at all.
                        1, 21, 31, 41, 51 -> translationsRepository.findTranslationInCache("doctor.consultations.table.age.1")
                        in 2..4, 22, 23, 24, 32, 33, 34, 42, 43, 44, 52, 53, 54 -> translationsRepository.findTranslationInCache("doctor.consultations.table.age.2")
                        in 5..20, in 25..30, in 35..40, in 45..50, in 55..60 -> translationsRepository.findTranslationInCache("doctor.consultations.table.age.5")
                        else -> ""
                    }
        } else "",
        appointmentTypes = null
    )

    private fun createDoctorExpert(from: DoctorExpert, specializationId: Long?) = DoctorExpertPresModel(
        id = from.id,
        avatar = from.photo,
        name = "${from.lastName} \n${
            listOf(
                from.firstName,
                from.middleName
            ).filterNotNull().joinToString(separator = " ")
        }",
        specialization = from.specializations?.firstOrNull {
            // Unlike the doctor mapping, there is no separate null check on the filter id. A
            // missing list or no match yields an empty string rather than null.
            it.id == specializationId
        }?.name ?: "",
        // the years word takes its plural form from the number
        experience = if (from.experience != 0)
            "${translationsRepository.findTranslationInCache("select.clinic.filter.doctor.experience")} " +
                    "${from.experience} " +
                    when (from.experience) {
                        // The same year-word table as for doctors: 3 picks age.2, 40 picks age.5,
                        // and 61 gets no word.
                        1, 21, 31, 41, 51 -> translationsRepository.findTranslationInCache("doctor.consultations.table.age.1")
                        in 2..4, 22, 23, 24, 32, 33, 34, 42, 43, 44, 52, 53, 54 -> translationsRepository.findTranslationInCache("doctor.consultations.table.age.2")
                        in 5..20, in 25..30, in 35..40, in 45..50, in 55..60 -> translationsRepository.findTranslationInCache("doctor.consultations.table.age.5")
                        else -> ""
                    }
        else {
            ""
        },
        priceText = (from.priceExpert ?: ""),
        rating = from.estimation
    )

    /**
     * Joins the capitalized nearest-order label, the slot date in dd.MM, the "in" label and the
     * start time in HH:mm. A slot on 5 March at 14:30, for example, reads "… 05.03 … 14:30".
     */
    private fun generateNearestAppointmentDateString(doctor: Doctor) = SpannableStringBuilder()
        .append(
            "${
                translationsRepository.findTranslationInCache("doctors.nearest.order")
                    .replaceFirstChar { it.uppercase() }
            } ${doctor.nextSlot.slotDate.formatTo("dd.MM")} " +
                    "${translationsRepository.findTranslationInCache("doctors.nearest.order.in")} " +
                    doctor.nextSlot.slotTimeFrom.formatTo("HH:mm")
        )
}
