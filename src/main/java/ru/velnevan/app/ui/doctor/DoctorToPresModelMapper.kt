/*
 * Turns a doctor's details and that doctor's appointment offers into one DoctorPresModel for the
 * doctor screen. The specializationId picks which of the doctor's specializations supplies the
 * specialization text and the age group. Localized fragments come from the translations cache, and
 * each nearest slot is turned into text by the injected DateTimeFormatter. Appointments are split
 * by reception type: the first type-1 entry becomes the single online offer, and every type-2
 * entry becomes a clinic card, kept in input order.
 */
package ru.velnevan.app.ui.doctor

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.doctor_appointent_info.DoctorAppointmentInfo
import ru.velnevan.app.models.data.doctors.DoctorDetails
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.widgets.certificate.CertificateItem
import ru.velnevan.app.widgets.clinic.ClinicAppointment
import ru.velnevan.app.widgets.description.DescriptionItem
import ru.velnevan.app.widgets.metro.MetroPresModel

class DoctorToPresModelMapper : KoinComponent {

    /**
     * Both dependencies are resolved lazily by Koin on first use, so Koin must be started before
     * map is first called.
     */
    private val translationsRepository: TranslationsRepository by inject()
    private val dateTimeFormatter: DateTimeFormatter by inject()

    fun map(
        from: DoctorDetails,
        specializationId: Long,
        appointments: List<DoctorAppointmentInfo>
    ) : DoctorPresModel {
        // The toolbar name joins last, first and middle names in that order, skipping nulls; the
        // larger name below puts first and middle names on one line and the last name on a second
        // line.
        return DoctorPresModel(
            id = from.id,
            nameForToolbar = listOfNotNull(
                from.lastName,
                from.firstName,
                from.middleName
            ).joinToString(separator = " "),
            avatar = from.photo,
            specializationAndExp = buildString {
                // When no specialization matches the id, this appends nothing, so the text starts
                // with ", "; with "Therapist" and experience 12 the result is "Therapist, 12 "
                // followed by the two translated fragments separated by a space.
                append(from.specializations.firstOrNull { it.id == specializationId }?.name.orEmpty())
                append(", ")
                append(from.experience)
                append(' ')
                // Reads only the translations cache, so the text depends on translations being
                // loaded before mapping.
                append(translationsRepository.findTranslationInCache("doctor.experience.text.years"))
                append(' ')
                append(translationsRepository.findTranslationInCache("doctor.experience.text"))
            },
            name = listOfNotNull(from.firstName, from.middleName)
                .joinToString(separator = " ") + if (from.lastName != null) "\n" + from.lastName else "",
            liked = from.isFavorite,
            ageGroup = from.specializations.firstOrNull { it.id == specializationId }?.ageGroup.orEmpty(),
            certificates = from.diplomasCertificates?.mapIndexed { certIndex, certificate ->
                CertificateItem(
                    position = certIndex,
                    name = certificate.name,
                    image = certificate.file
                )
            } ?: emptyList(),
            degrees = from.degrees?.joinToString("\n") { it.name.toString() }.orEmpty(),
            categories = from.categories?.joinToString("\n") { it.name.toString() }.orEmpty(),
            rating = if (from.doctorReviewCount > 0) {
                // A rating block is built only when the review count is above zero; the count is
                // appended after the translated label and a space.
                var reviewText = translationsRepository.findTranslationInCache("doctor.review.show") + " " + from.doctorReviewCount
                reviewText = if (reviewText.isNotEmpty()) {
                    // Uppercases only the first character, so "show reviews 5" becomes "Show
                    // reviews 5".
                    reviewText[0].toString().uppercase() + reviewText.substring(1)
                } else {
                    reviewText
                }
                DoctorPresModel.Rating(
                    value = from.estimation,
                    reviewsCountText = reviewText
                )
            } else {
                // A null rating tells the screen that the doctor has no reviews to show.
                null
            },
            about = from.description ?: "",
            clinicalInterests = from.clinicalInterests ?: "",
            education = from.education?.let { education ->
                education.mapIndexed { index, eduItem ->
                    DescriptionItem(
                        title = eduItem.type,
                        text = eduItem.name,
                        hint = "${eduItem.dateFrom} - ${eduItem.dateTo}",
                        isLast = education.size == index + 1
                    )
                }
            } ?: emptyList(),
            courses = from.refresherCourse,
            ageGroupRestriction = from.ageGroupRestriction ?: "",
            // reception type 1 is the online consultation
            onlineAppointment = appointments.firstOrNull {
                // Only the first type-1 offer is used and any later ones are dropped; with no such
                // offer the online block is null.
                it.receptionTypeId == 1L
            }?.let {
                DoctorPresModel.OnlineAppointment(
                    price = it.price,
                    time = dateTimeFormatter.toHumanReadableFormat(it.nearestSlot)
                )
            },
            // reception type 2 is an in-clinic appointment
            clinicAppointment = appointments.filter {
                // Keeps every type-2 offer in its original order; any other reception type appears
                // in neither block.
                it.receptionTypeId == 2L
            }.map {
                ClinicAppointment(
                    clinicId = it.id,
                    clinicRating = it.rating.toString(),
                    clinicIcon = it.icon,
                    clinicTitle = it.name,
                    clinicAddress = it.address,
                    metroStations = it.metro?.map {
                        // A missing station name or walking time becomes an empty string, and a
                        // missing metro list becomes an empty list.
                        MetroPresModel(
                            it.name ?: "",
                            it.color?.let {
                                // The colour is parsed only when present; otherwise the station
                                // gets a null colour.
                                parseColor(it)
                            },
                            it.wayTime ?: ""
                        )
                    } ?: emptyList(),
                    price = it.price,
                    time = dateTimeFormatter.toHumanReadableFormat(it.nearestSlot)
                )
            }
        )
    }
}
