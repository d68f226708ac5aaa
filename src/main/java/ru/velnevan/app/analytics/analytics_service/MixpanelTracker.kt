/*
 * Sends events and user profiles to Mixpanel, with acceptEvent gated by the metric_turn resource
 * flag. The Mixpanel instance is created even when the flag is off; only identification and
 * posting depend on it.
 */
package ru.velnevan.app.analytics.analytics_service

import android.content.Context

import com.mixpanel.android.mpmetrics.MixpanelAPI

import org.json.JSONObject

import ru.velnevan.app.R
import ru.velnevan.app.models.data.medcards.Medcard

class MixpanelTracker(context: Context) : AnalyticalSubservice() {
    private val apiKey: String = context.getString(R.string.metric_key_release)
    private val tracker: MixpanelAPI = MixpanelAPI.getInstance(context, apiKey)
    private val turnMetric = context.resources.getBoolean(R.bool.metric_turn)

    init {
        if (turnMetric) {
            // Identifies with the current distinct ID and copies the super properties onto the
            // people profile.
            tracker.identify(tracker.distinctId)
            tracker.people.set(tracker.superProperties)
        }
    }

    override fun acceptEvent(): Boolean =
        turnMetric

    override fun postEvent(eventName: String, eventKey: String?, eventContent: String?) {
        try {
            val props = JSONObject()
            // Properties are added only when both key and content are present; otherwise an empty
            // object is sent.
            if (eventKey != null && eventContent != null)
                props.put(eventKey, eventContent)
            tracker.track(eventName, props)
            // Flushes after every event, so it is uploaded right away instead of batched.
            tracker.flush()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    override fun postProfile(profile: Profile) {
        val gender = when (profile.gender) {
            Medcard.GENDER_ID_MALE -> "Male"
            Medcard.GENDER_ID_FEMALE -> "Female"
            else -> "Other"
        }

        // Identifying first makes the following people.set calls land on this user's profile;
        // $email and $name are Mixpanel's reserved profile keys.
        tracker.identify(profile.id)
        tracker.people.identify(profile.id)
        tracker.people.set("UserId", profile.id)
        tracker.people.set("\$email", profile.email)
        tracker.people.set("\$name", profile.fullName)
        tracker.people.set("Phone", profile.phone)
        tracker.people.set("Age", profile.age)
        tracker.people.set("Gender", gender)

        tracker.flush()
    }

}
