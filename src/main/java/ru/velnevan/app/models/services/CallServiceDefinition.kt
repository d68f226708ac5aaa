/*
 * Koin factory function that builds a CallService by returning a new CallServiceImpl. It ignores
 * both the scope and the parameters holder.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.call.CallService
import ru.velnevan.app.models.services.call.CallServiceImpl

internal object CallServiceDefinition : Function2<Scope, ParametersHolder, CallService> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): CallService {
    return CallServiceImpl()
  }
}
