/*
 * Declares saving, clearing and conditionally sending a push token to the server.
 */
package ru.velnevan.app.models.services.push_token

interface DeliverPushTokenService {

   fun startSendPushTokenIfNeed()
    fun saveNewPushToken(token: String)
    fun clearPushToken()
}
