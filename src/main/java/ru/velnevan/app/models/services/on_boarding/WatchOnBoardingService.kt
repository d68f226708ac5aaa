/*
 * Declares the contract for recording, checking and clearing whether onboarding was seen.
 */
package ru.velnevan.app.models.services.on_boarding

interface WatchOnBoardingService {
    fun markOnBoardingAsWatched()
    fun isOnBoardingWatched(): Boolean
    fun reset()
}
