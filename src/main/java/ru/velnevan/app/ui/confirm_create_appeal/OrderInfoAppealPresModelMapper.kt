/*
 * Converts an appeal order model into the presentation model for the confirmation screen, with one
 * nested part each for patient, doctor, clinic and payment.
 */
package ru.velnevan.app.ui.confirm_create_appeal

import ru.velnevan.app.models.data.creation_appeal.OrderInfoAppeal

class OrderInfoAppealPresModelMapper() {

    fun map(from: OrderInfoAppeal): OrderInfoAppealPresModel {
        // Each missing source part or field falls back to an empty string, or 0 for the user id;
        // only photo, doctor and icon can stay null, so the view must handle null for those.
        return OrderInfoAppealPresModel(
                PatientPresModel(
                        from.from?.userId ?: 0L,
                        from.from?.photo,
                        from.from?.name ?: "",
                        from.from?.relationShip ?: ""
                ),
                DoctorPresModel(
                        from.to?.additionalInfo ?: "",
                        from.to?.doctor,
                        from.to?.specialization ?: ""
                ),
                ClinicPresModel(
                        from.clinic?.name ?: "",
                        from.clinic?.address ?: "",
                        from.clinic?.icon

                ),
                PayInfoPresModel(
                        from.payInfo?.priceFormat ?: "",
                        from.payInfo?.receptionType ?: ""
                )

        )
    }

}
