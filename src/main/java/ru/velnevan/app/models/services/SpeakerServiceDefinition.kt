/*
 * Supplies the SpeakerService for Koin, built around the Android context from the scope.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.speaker.SpeakerService
import ru.velnevan.app.models.services.speaker.SpeakerServiceImpl

internal object SpeakerServiceDefinition : Function2<Scope, ParametersHolder, SpeakerService> {
    /**
     * This throws if Koin was started without an Android context; parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SpeakerService =
        SpeakerServiceImpl(scope.androidContext())
}
