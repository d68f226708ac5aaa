/*
 * A Koin definition that builds the blocks sign-up repository around the DocApi resolved from the
 * calling scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.blocks_sign_up.BlocksSignUpRepository
import ru.velnevan.app.models.data.blocks_sign_up.BlocksSignUpRepositoryImpl

internal object BlocksSignUpRepositoryDefinition : Function2<Scope, ParametersHolder, BlocksSignUpRepository> {
    /**
     * If no DocApi is reachable from this scope, scope.get throws Koin's missing-definition error;
     * params are ignored.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): BlocksSignUpRepository =
        BlocksSignUpRepositoryImpl(scope.get<DocApi>())
}
