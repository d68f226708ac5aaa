/*
 * Fans each event or profile out to every subservice handed to init, in the order given; init must
 * run before any track call, or reading the lateinit array throws.
 */
package ru.velnevan.app.analytics.analytics_service

object AnalyticalService {

    private lateinit var trackers: Array<out AnalyticalSubservice>

    fun trackEvent(
        eventName: String,
        eventKey: String? = null,
        eventContent: String? = null
    ) {
        trackers.forEach { tracker ->
            tracker.trackEvent(eventName, eventKey, eventContent)
        }
    }

    fun trackProfile(profile: Profile) {
        trackers.forEach { tracker ->
            tracker.trackProfile(profile)
        }
    }

    fun init(vararg trackers: AnalyticalSubservice) {
        this.trackers = trackers
    }

}
