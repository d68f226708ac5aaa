/*
 * Builds the DownloadFileService for Koin from the Android context alone; unlike the default
 * download service, it gets no clinic name.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.download_file.DownloadFileService
import ru.velnevan.app.models.services.download_file.DownloadFileServiceImpl

internal object DownloadFileServiceDefinition : Function2<Scope, ParametersHolder, DownloadFileService> {

    /**
     * Parameters are ignored; the context comes from Koin's Android setup.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): DownloadFileService =
        DownloadFileServiceImpl(scope.androidContext())
}
