/*
 * Reports and switches the speakerphone and exposes a lifecycle observer for its setup.
 */
package ru.velnevan.app.models.services.speaker

import androidx.lifecycle.LifecycleEventObserver

interface SpeakerService {
    val lifecycleSpeakerServiceObserver: LifecycleEventObserver

    fun isEnabled(): Boolean
    fun enable(enable: Boolean)
}
