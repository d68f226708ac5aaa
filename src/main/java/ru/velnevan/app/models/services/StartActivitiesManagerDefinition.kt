/*
 * Koin definition that creates a StartActivitiesManagerImpl with no constructor arguments. It
 * ignores both the scope and the parameters holder that Koin passes to invoke.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.models.services.activities.StartActivitiesManagerImpl

internal object StartActivitiesManagerDefinition : Function2<Scope, ParametersHolder, StartActivitiesManager> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): StartActivitiesManager {
    return StartActivitiesManagerImpl()
  }
}
