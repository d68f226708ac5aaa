/*
 * Builds the presentation model from a specialization and its appointment types, turning a null
 * name, title and description into empty strings. The avatar may stay null.
 */
package ru.velnevan.app.ui.specialization_details

import ru.velnevan.app.models.data.appointment_types.AppointmentType
import ru.velnevan.app.models.data.specializations.SpecializationDetails
import ru.velnevan.app.widgets.order_type.OrderType

class SpecializationDetailsToPresModelMapper {

    /**
     * isLast compares the index with size - 1, so with three types only index 2 is marked last.
     */
    fun map(specialization: SpecializationDetails, appointmentTypes: List<AppointmentType>) =
        SpecializationPresModel(
            avatar = specialization.photo,
            title = specialization.name.orEmpty(),
            orderTypes = appointmentTypes.mapIndexed { i, it ->
                OrderType(
                    id = it.receptionTypeId,
                    title = it.type,
                    price = it.price,
                    isLast = appointmentTypes.size - 1 == i
                )
            },
            aboutTitle = specialization.title.orEmpty(),
            aboutText = specialization.description.orEmpty()
        )

}
