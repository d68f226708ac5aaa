/*
 * Koin definition for TypesOfConsultationsRepository, backed by TypesOfConsultationsRepositoryImpl
 * from the reception_type package. Its single constructor dependency is resolved from the scope by
 * type, and injection parameters are ignored.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.reception_type.repository.TypesOfConsultationsRepository
import ru.velnevan.app.models.data.reception_type.repository.TypesOfConsultationsRepositoryImpl

internal object TypesOfConsultationsRepositoryDefinition : (Scope, ParametersHolder) -> TypesOfConsultationsRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TypesOfConsultationsRepository {
        return TypesOfConsultationsRepositoryImpl(scope.get())
    }
}
