/*
 * Turns consultation details into the doctor info shown on the call screen.
 */
package ru.velnevan.app.ui.call

import ru.velnevan.app.models.data.consultations.ConsultationDetails

class ConsultationDetailsToPresModelMapper {

    fun map(from: ConsultationDetails): DoctorInfoPresModel {
        // Name text is first and middle name, then last name on a new line.
        return DoctorInfoPresModel(
            from.doctor.photo,
            from.specializationName,
            with(from.doctor) {
                "$firstName $middleName\n$lastName"
            },
        )
    }
}
