/*
 * Callbacks for SMS retrieval: a consent intent, possibly null, or a timeout.
 */
package ru.velnevan.app.models.services.sms

import android.content.Intent

interface SmsBroadcastReceiverListener {
    fun onSuccess(intent: Intent?)
    fun onFailure()
}
