/*
 * Builds the WebRtcService for Koin from the Android context, the ApiProvider's docApi and a
 * WebRtcSignalingService, all resolved from the given scope.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.webrtc.WebRtcService
import ru.velnevan.app.models.services.webrtc.WebRtcServiceImpl
import ru.velnevan.app.models.services.webrtc.signaling.WebRtcSignalingService

internal object WebRtcServiceDefinition : (Scope, ParametersHolder) -> WebRtcService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): WebRtcService {
        // The signaling service comes from the scope rather than being constructed here, so it
        // must be registered first. Whether it is shared with other users depends on its own
        // registration.
        return WebRtcServiceImpl(
            context = scope.androidContext(),
            docApi = scope.get<ApiProvider>().docApi,
            webRtcSignalingService = scope.get<WebRtcSignalingService>()
        )
    }
}
