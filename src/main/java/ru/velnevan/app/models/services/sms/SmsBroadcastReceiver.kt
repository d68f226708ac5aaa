/*
 * Receives the SMS retrieval broadcast and passes its outcome to the listener: on success the
 * consent intent goes to onSuccess, and on timeout onFailure is called.
 */
package ru.velnevan.app.models.services.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SmsBroadcastReceiver : BroadcastReceiver() {

    /**
     * Must be assigned before a broadcast arrives; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var smsBroadcastReceiverListener: SmsBroadcastReceiverListener

    override fun onReceive(context: Context?, intent: Intent?) {
        val extras = intent?.extras

        if (intent?.action == "com.google.android.gms.auth.api.phone.SMS_RETRIEVED") {
            // Other actions and other status codes are ignored.
            when ((extras?.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS") as Status).statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    val consentIntent = extras.getParcelable<Intent>("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT")
                    smsBroadcastReceiverListener.onSuccess(consentIntent)
                }
                CommonStatusCodes.TIMEOUT -> smsBroadcastReceiverListener.onFailure()
            }
        }
    }
}
