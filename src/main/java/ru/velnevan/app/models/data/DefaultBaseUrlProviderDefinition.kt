/*
 * Registers the default base URL provider, which has no dependencies, so the implementation is
 * created directly.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.utils.DefaultBaseUrlProvider
import ru.velnevan.app.api.doc.utils.DefaultBaseUrlProviderImpl

internal object DefaultBaseUrlProviderDefinition : (Scope, ParametersHolder) -> DefaultBaseUrlProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DefaultBaseUrlProvider {
        // HostsRepositoryDefinition resolves this type to choose its default selected host.
        return DefaultBaseUrlProviderImpl()
    }
}
