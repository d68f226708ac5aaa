/*
 * Builds the hosts repository from the Android context, a fixed list of nine host names and the
 * default base URL taken from DefaultBaseUrlProvider.
 */
package ru.velnevan.app.models.data

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.utils.DefaultBaseUrlProvider
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.data.hosts.repository.HostsRepositoryImpl

internal object HostsRepositoryDefinition : (Scope, ParametersHolder) -> HostsRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): HostsRepository {
        return HostsRepositoryImpl(
            context = scope.androidContext(),
            availableHosts = listOf(
                "test-main.alpha-health.example",
                "gamma-health.example",
                "delta-health.example",
                "main.alpha-health.example",
                "dev-main.alpha-health.example",
                "test-main.beta-health.example",
                "dev.alpha-health.example",
                "api.epsilon-health.example",
                "test-api.beta-health.example"
            ),
            defaultSelectedHost = scope.get<DefaultBaseUrlProvider>().defaultBaseUrl
        )
    }
}
