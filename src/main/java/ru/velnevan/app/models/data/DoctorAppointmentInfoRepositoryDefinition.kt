/*
 * A Koin definition that builds the doctor appointment info repository using the DocApi obtained
 * from the current scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.doctor_appointent_info.repository.DoctorAppointmentInfoRepository
import ru.velnevan.app.models.data.doctor_appointent_info.repository.DoctorAppointmentInfoRepositoryImpl

internal object DoctorAppointmentInfoRepositoryDefinition : Function2<Scope, ParametersHolder, DoctorAppointmentInfoRepository> {
    /**
     * The return type is the interface, so code injecting DoctorAppointmentInfoRepository receives
     * this Impl without naming it.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): DoctorAppointmentInfoRepository =
        DoctorAppointmentInfoRepositoryImpl(scope.get<DocApi>())
}
