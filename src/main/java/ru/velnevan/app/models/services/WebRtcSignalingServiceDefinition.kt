/*
 * Builds the WebRtcSignalingService for Koin with a no-argument constructor.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.webrtc.signaling.WebRtcSignalingService
import ru.velnevan.app.models.services.webrtc.signaling.WebRtcSignalingServiceImpl

internal object WebRtcSignalingServiceDefinition : (Scope, ParametersHolder) -> WebRtcSignalingService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): WebRtcSignalingService {
        // Neither the scope nor the parameters are read, so this definition needs no other
        // dependency to be registered.
        return WebRtcSignalingServiceImpl()
    }
}
