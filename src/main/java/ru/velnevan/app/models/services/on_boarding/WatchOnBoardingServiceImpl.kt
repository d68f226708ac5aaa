/*
 * Keeps the onboarding-seen flag as one boolean in a private SharedPreferences file, which each
 * method opens again on every call.
 */
package ru.velnevan.app.models.services.on_boarding

import android.content.Context

class WatchOnBoardingServiceImpl(private val context: Context) : WatchOnBoardingService {
    companion object {
        private const val FILE_NAME = "WatchOnBoardingService"
        private const val ARG_ON_BOARDING_WATCHED = "ARG_ON_BOARDING_WATCHED"
    }

    /**
     * apply() saves in the background, but later reads in this process see true at once.
     */
    override fun markOnBoardingAsWatched() {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(ARG_ON_BOARDING_WATCHED, true).apply()
    }

    /**
     * Returns false when the key is absent, so a fresh install or a reset reads as not watched.
     */
    override fun isOnBoardingWatched(): Boolean =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(ARG_ON_BOARDING_WATCHED, false)

    override fun reset() {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
            .remove(ARG_ON_BOARDING_WATCHED).apply()
    }
}
