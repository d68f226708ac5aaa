/*
 * Builds the message-string repository for Koin from the Android context; it is the only
 * definition in this set that needs no DocApi.
 */
package ru.velnevan.app.models.data

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.message_string.repository.MessageStringRepository
import ru.velnevan.app.models.data.message_string.repository.MessageStringRepositoryImpl

object MessageStringRepositoryDefinition: (Scope, ParametersHolder) -> MessageStringRepository {
  /**
   * scope.androidContext() throws unless a context was supplied when Koin was started.
   */
  override fun invoke(
    scope: Scope,
    parametersHolder: ParametersHolder,
  ): MessageStringRepository = MessageStringRepositoryImpl(
      scope.androidContext()
    )
}
