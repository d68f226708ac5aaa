/*
 * Creates a DoctorsRepositoryImpl whenever Koin resolves DoctorsRepository. Its only dependency
 * comes from scope.get(), typed by the constructor parameter, and injection parameters go unused.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.doctors.repository.DoctorsRepository
import ru.velnevan.app.models.data.doctors.repository.DoctorsRepositoryImpl

internal object DoctorsRepositoryDefinition : (Scope, ParametersHolder) -> DoctorsRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DoctorsRepository {
        return DoctorsRepositoryImpl(scope.get())
    }
}
