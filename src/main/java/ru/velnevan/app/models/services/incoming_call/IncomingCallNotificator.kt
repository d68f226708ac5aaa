/*
 * Contract for starting and stopping the alert for an incoming call.
 */
package ru.velnevan.app.models.services.incoming_call

interface IncomingCallNotificator {
    fun startNotification()
    fun endNotification()
}
