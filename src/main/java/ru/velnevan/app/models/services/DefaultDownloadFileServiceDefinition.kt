/*
 * Creates the DefaultDownloadFileService for Koin from the Android context and a clinic name
 * chosen by the current build flavor.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.download_file.DefaultDownloadFileService
import ru.velnevan.app.models.services.download_file.DefaultDownloadFileServiceImpl
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider

internal object DefaultDownloadFileServiceDefinition :
    Function2<Scope, ParametersHolder, DefaultDownloadFileService> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): DefaultDownloadFileService {
        // androidContext() throws if Koin was started without an Android context, so this must run
        // after that setup.
        val context = scope.androidContext()
        // The when is an exhaustive expression over Flavor with no else, so a new Flavor constant
        // will not compile until it gets a name here; for example, Flavor.OMS yields "ОМС".
        val clinic = when (scope.get<FlavorsProvider>().getFlavor()) {
            Flavor.DOCTOR_NEAR -> "Медсервис"
            Flavor.FRANCHISE -> "Цифровая клиника"
            Flavor.OMS -> "ОМС"
        }
        return DefaultDownloadFileServiceImpl(context, clinic)
    }
}
