/*
 * Gives Koin a bank cards repository wired to the DocApi resolved from the same scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.bank_cards.repository.BankCardsRepository
import ru.velnevan.app.models.data.bank_cards.repository.BankCardsRepositoryImpl

internal object BankCardsRepositoryDefinition : (Scope, ParametersHolder) -> BankCardsRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BankCardsRepository {
        // Only DocApi is injected, and the parameters passed to invoke do not affect the result.
        return BankCardsRepositoryImpl(
            docApi = scope.get<DocApi>(),
        )
    }
}
