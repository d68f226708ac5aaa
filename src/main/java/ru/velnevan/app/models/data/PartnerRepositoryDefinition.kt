/*
 * Produces a PartnerRepositoryImpl for Koin, taking its one constructor argument from the scope by
 * type. Whether instances are shared depends on how this definition is registered.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.partner.repository.PartnerRepository
import ru.velnevan.app.models.data.partner.repository.PartnerRepositoryImpl

internal object PartnerRepositoryDefinition : (Scope, ParametersHolder) -> PartnerRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PartnerRepository {
        return PartnerRepositoryImpl(scope.get())
    }
}
