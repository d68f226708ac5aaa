/*
 * Registers the partner logo repository, whose implementation takes no constructor arguments and
 * so resolves nothing from the scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.partner_logo.repository.PartnerLogoRepository
import ru.velnevan.app.models.data.partner_logo.repository.PartnerLogoRepositoryImpl

internal object PartnerLogoRepositoryDefinition : (Scope, ParametersHolder) -> PartnerLogoRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PartnerLogoRepository {
        // A new instance is created on every invoke.
        return PartnerLogoRepositoryImpl()
    }
}
