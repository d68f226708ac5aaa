/*
 * Immutable data holders for a doctor profile: most values are display-ready strings, alongside
 * widget item lists and optional rating and online-appointment parts.
 */
package ru.velnevan.app.ui.doctor

import ru.velnevan.app.widgets.certificate.CertificateItem
import ru.velnevan.app.widgets.clinic.ClinicAppointment
import ru.velnevan.app.widgets.description.DescriptionItem

data class DoctorPresModel(
    val id: Long,
    val nameForToolbar: String,
    val avatar: String?,
    val specializationAndExp: String,
    val name: String,
    val liked: Boolean,
    val rating: Rating?,
    val ageGroup: String,
    val certificates: List<CertificateItem>,
    val degrees: String,
    val categories: String,
    val education: List<DescriptionItem>,
    val courses: String?,
    val about: String,
    val clinicalInterests: String,
    val ageGroupRestriction: String,
    val onlineAppointment: OnlineAppointment?,
    val clinicAppointment: List<ClinicAppointment>
) {
    /**
     * Pairs a numeric rating with its reviews-count label; the profile keeps it nullable.
     */
    data class Rating(
        val value: Float,
        val reviewsCountText: String
    )

    /**
     * Price and time stay preformatted strings, so nothing here parses or formats them.
     */
    data class OnlineAppointment(
        val price: String,
        val time: String,
    )
}
