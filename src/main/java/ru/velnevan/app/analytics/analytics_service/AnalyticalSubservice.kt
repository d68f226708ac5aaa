/*
 * Template for one analytics backend: the public track methods ask acceptEvent first and call the
 * post methods only when it returns true, so subclasses supply both the gate and the delivery.
 */
package ru.velnevan.app.analytics.analytics_service

abstract class AnalyticalSubservice {

    fun trackEvent(eventName: String, eventKey: String? = null, eventContent: String? = null) {
        if (acceptEvent())
            postEvent(eventName = eventName, eventKey = eventKey, eventContent = eventContent)
    }

    fun trackProfile(profile: Profile) {
        if (acceptEvent())
            postProfile(profile)
    }

    protected abstract fun acceptEvent(): Boolean
    protected abstract fun postEvent(eventName: String, eventKey: String?, eventContent: String?)
    protected abstract fun postProfile(profile: Profile)

}
