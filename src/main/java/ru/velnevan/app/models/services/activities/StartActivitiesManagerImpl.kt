/*
 * Starts external activities from an activity held through a weak reference set by init. Each
 * public method builds an Intent and hands it to saveOpenActivity, which catches a missing handler
 * by logging it and reporting it to Crashlytics.
 */
package ru.velnevan.app.models.services.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.lang.ref.WeakReference
import ru.velnevan.app.utils.IntentUtils
import ru.velnevan.app.utils.logE

class StartActivitiesManagerImpl : StartActivitiesManager {

    /**
     * Weak so the manager does not keep the activity alive; init must run first, or reading this
     * lateinit property throws.
     */
    private lateinit var mActivityWeakRef: WeakReference<AppCompatActivity>

    fun init(activity: AppCompatActivity) {
        mActivityWeakRef = WeakReference(activity)
    }

    override fun openEsia() {
        // If the activity has been collected, the call does nothing.
        mActivityWeakRef.get()?.let {
            saveOpenActivity(it, IntentUtils.openUriIntent(GOSUSLUGI_URL))
        }
    }

    override fun openPhoneApp(phone: String) {
        mActivityWeakRef.get()?.let {
            // For phone 123 the data becomes tel:123; ACTION_DIAL shows the number without placing
            // the call.
            val intent = Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$phone"))
            saveOpenActivity(it, intent)
        }
    }

    override fun openBrowser(url: String) {
        mActivityWeakRef.get()?.let {
            saveOpenActivity(it, IntentUtils.openUriIntent(url))
        }
    }

    override fun showLocationOnMap(latitude: Double, longitude: Double) {
        mActivityWeakRef.get()?.let {
            saveOpenActivity(it, IntentUtils.mapWithLocationIntent(latitude, longitude))
        }
    }

    private fun saveOpenActivity(activity: AppCompatActivity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            logE("OpenActivity", e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private companion object {
        const val GOSUSLUGI_URL = "https://www.gosuslugi.ru/"
    }
}
