/*
 * Cuts a JSON object out of a raw authorization answer and parses it with Gson. When both tokens
 * are present, it stores them through the injected authorization service and marks the user
 * registered if the response says so. It returns whether the tokens were saved.
 */
package ru.velnevan.app.models.services.registration

import com.google.gson.Gson

import ru.velnevan.app.models.services.auth.UserAuthorizationService

class EsiaRegistrationServiceImpl(private val userAuthorizationService: UserAuthorizationService) : EsiaRegistrationService {

    private val gson = Gson()

    override fun tryAuthorize(answer: String): Boolean {
        if (!answer.contains("{") || !answer.contains("}")) {
            return false
        }
        val jsonStart = answer.indexOf("{")
        // Taking everything from the first '{' to the last '}' keeps nested objects whole: in
        // x{"data":{...}}y the full outer object survives.
        val jsonEnd = answer.indexOfLast { it == '}' }
        var json = answer.substring(jsonStart, jsonEnd + 1)
        json = json.replace("\\", "")
        var validResponse: ValidEsiaAuthResponse? = null
        try {
            val parsed = gson.fromJson(json, ValidEsiaAuthResponse::class.java)
            // Gson fills fields by reflection, so the non-null Kotlin properties can still hold
            // null when a key is missing; this check catches that.
            if (parsed.data.accessToken != null && parsed.data.refreshToken != null) {
                validResponse = parsed
            }
        } catch (e: Exception) {
            // do nothing
        }
        if (validResponse == null) {
            return false
        }
        userAuthorizationService.saveAuthorizationData(
            validResponse.data.accessToken,
            validResponse.data.refreshToken,
            false
        )
        if (validResponse.data.alreadyRegister) {
            userAuthorizationService.saveUserRegistered()
        }
        return true
    }
}
