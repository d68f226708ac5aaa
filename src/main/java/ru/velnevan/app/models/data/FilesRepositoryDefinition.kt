/*
 * Builds FilesRepositoryImpl from one dependency resolved by type plus the Android Context given
 * to Koin at startup. Resolution fails if no Android context was declared.
 */
package ru.velnevan.app.models.data

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.data.files.repository.FilesRepositoryImpl

internal object FilesRepositoryDefinition : (Scope, ParametersHolder) -> FilesRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FilesRepository {
        return FilesRepositoryImpl(scope.get(), scope.androidContext())
    }
}
