/*
 * Declares a lifecycle observer and calls that run or skip consultation rating.
 */
package ru.velnevan.app.models.services.rate_complete_consultation

import androidx.lifecycle.LifecycleEventObserver

interface RateCompleteConsultationService {
    val lifecycleRateCompleteServiceObserver: LifecycleEventObserver

    fun skipRateConsultationsOnNextTry()
    fun startRateConsultationIfItExists()
}
