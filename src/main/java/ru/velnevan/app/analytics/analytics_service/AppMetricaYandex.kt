/*
 * Sends events and user profiles to AppMetrica, and activates the SDK, push support and activity
 * auto-tracking only when the metric_turn resource flag is set. acceptEvent returns the same flag,
 * so with it off nothing is activated and nothing is posted.
 */
package ru.velnevan.app.analytics.analytics_service

import android.app.Application
import android.content.Context

import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.metrica.profile.Attribute
import com.yandex.metrica.profile.GenderAttribute
import com.yandex.metrica.profile.UserProfile
import com.yandex.metrica.push.YandexMetricaPush

import ru.velnevan.app.R
import ru.velnevan.app.models.data.medcards.Medcard

class AppMetricaYandex(context: Context) : AnalyticalSubservice() {

    private val apiKey: String = "YOUR_APPMETRICA_API_KEY"
    private val turnMetric = context.resources.getBoolean(R.bool.metric_turn)

    init {
        if (turnMetric) {
            val config = YandexMetricaConfig.newConfigBuilder(apiKey)
                .withLogs()
                .build()
            YandexMetrica.activate(context, config)
            YandexMetricaPush.init(context)
            // The context must be the Application itself, or this cast throws while the tracker is
            // being constructed.
            YandexMetrica.enableActivityAutoTracking(context as Application)
        }

    }

    override fun acceptEvent(): Boolean =
        turnMetric

    override fun postEvent(eventName: String, eventKey: String?, eventContent: String?) {
        val params = mapOf(eventKey to eventContent)

        try {
            // A plain event is sent only when both are null; if just one is null, the map still
            // goes out with a null key or a null value.
            if (eventKey == null && eventContent == null) {
                YandexMetrica.reportEvent(eventName)
            } else {
                YandexMetrica.reportEvent(eventName, params)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    override fun postProfile(profile: Profile) {
        val genderAttribute = when (profile.gender){
            Medcard.GENDER_ID_MALE -> GenderAttribute.Gender.MALE
            Medcard.GENDER_ID_FEMALE -> GenderAttribute.Gender.FEMALE
            else -> GenderAttribute.Gender.OTHER
        }

        // Missing fields become an empty string or age 0, so every attribute is still set.
        val userProfile = UserProfile.newBuilder()
            .apply(Attribute.name().withValue(profile.fullName ?: ""))
            .apply(Attribute.gender().withValue(genderAttribute))
            .apply(Attribute.birthDate().withAge(profile.age ?: 0))
            .apply(Attribute.customString("Телефон").withValue(profile.phone ?: ""))
            .apply(Attribute.customString("Почта").withValue(profile.email ?: ""))
            .build()

        // The profile ID is set before reporting so that the attributes attach to that user.
        YandexMetrica.setUserProfileID(profile.id)
        YandexMetrica.reportUserProfile(userProfile)
    }
}
