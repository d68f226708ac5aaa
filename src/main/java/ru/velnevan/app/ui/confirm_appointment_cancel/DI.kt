/*
 * Registers a Koin view-model factory: the caller passes avatar, name, order id and time by
 * position in that order, while the service and dialogs manager come from the container.
 */
package ru.velnevan.app.ui.confirm_appointment_cancel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val confirmAppointmentCancelPopupModule = module {
    viewModel { (doctorAvatar: String, doctorName: String, orderId: Long, appointmentTime: String) ->
        ViewModel(
            doctorAvatar = doctorAvatar,
            doctorName = doctorName,
            orderId = orderId,
            appointmentTime = appointmentTime,
            confirmAppointmentCancelService = get(),
            dialogsManager = get()
        )
    }
}
