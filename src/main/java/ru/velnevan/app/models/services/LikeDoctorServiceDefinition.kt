/*
 * Koin definition that builds LikeDoctorServiceImpl from the docApi of the ApiProvider resolved
 * from the scope. The service receives only that API, not the provider itself.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.doctors.LikeDoctorService
import ru.velnevan.app.models.services.doctors.LikeDoctorServiceImpl

internal object LikeDoctorServiceDefinition : Function2<Scope, ParametersHolder, LikeDoctorService> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): LikeDoctorService {
    return LikeDoctorServiceImpl(scope.get<ApiProvider>().docApi)
  }
}
