/*
 * Guards the app with a pin whose SHA-256 hash sits in a private preferences file, next to the
 * time the app was last left while unlocked. The lifecycle observer drives each session: on start
 * it uses that stored time to decide whether the pin is needed again, and on stop it stores a new
 * time if the session was confirmed. Callers check checkIsNeedEnterPinCode, show the wall with
 * showPinCodeScreen and report success through setPinCodeConfirm.
 */
package ru.velnevan.app.models.services.pin_code

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.subjects.PublishSubject
import org.joda.time.LocalDateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.services.story.StoryScreenActiveObserver
import ru.velnevan.app.ui.pin.enter.EnterPinCodeScreen
import ru.velnevan.app.utils.editSharedPrefs
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.utils.sha256
import ru.velnevan.app.utils.toJodaLocalDateTime

class PinCodeServiceImpl(
        private val context: Context,
        private val screensManager: ScreensManager
) : PinCodeService, KoinComponent {

    companion object {
        private const val FILE_NAME = "PinCodeService"
        private const val ARG_PIN_CODE = "ARG_PIN_CODE"
        private const val ARG_CLOSE_APP_DATE_TIME = "ARG_CLOSE_APP_DATE_TIME"
        private const val REQUIRE_PIN_CODE_TIMEOUT_MINUTES = 5
    }

    private val storyScreenActiveObserver: StoryScreenActiveObserver by inject()
    /**
     * This flag lives only in memory, so it is false whenever the process starts. True means this
     * session already entered or created the pin.
     */
    private var isPinCodeConfirmed = false

    override val onPinCodeConfirmedSubject: PublishSubject<Unit>
            = PublishSubject.create()

    override val lifecyclePinCodeServiceObserver: LifecycleEventObserver =
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        // Sets the session as confirmed only when no entry is needed, for example
                        // when there is no pin or the timeout has not yet passed.
                        isPinCodeConfirmed = !isPinCodeRequired()
                    }
                    Lifecycle.Event.ON_STOP -> {
                        // The close time is written only for confirmed sessions, so leaving from
                        // the pin wall keeps the older time and the pin stays required on return.
                        if (hasPin() && isPinCodeConfirmed) setPinTime()
                        isPinCodeConfirmed = false

                    }
                    else -> Unit
                }
            }

    override fun createPinCode(pinCode: String) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(ARG_PIN_CODE, pinCode.sha256()).apply()
        // Creating a pin counts as confirming it, so the next ON_STOP records a close time.
        isPinCodeConfirmed = true
    }

    override fun checkPinCode(pinCode: String): Boolean {
        // With no stored pin, every input is rejected. Otherwise, the input's hash is compared
        // with the stored hash.
        val localPin = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(ARG_PIN_CODE, null)
                ?: return false
        return localPin == pinCode.sha256()
    }

    override fun setPinCodeConfirm() {
        isPinCodeConfirmed = true
        // PublishSubject does not replay, so only observers that are already subscribed get this
        // signal.
        onPinCodeConfirmedSubject.onNext(Unit)
    }

    override fun checkIsNeedEnterPinCode() = isPinCodeRequired() && !isPinCodeConfirmed

    override fun showPinCodeScreen() {
        isPinCodeConfirmed = false
        screensManager.showPinCodeWall(EnterPinCodeScreen())
    }

    override fun removePinCode() {
        // Removing the close time as well means a new pin starts with no stored time, so
        // isPinCodeRequired stays false until a stop or launch records one.
        context.editSharedPrefs(FILE_NAME) {
            it.remove(ARG_PIN_CODE)
            it.remove(ARG_CLOSE_APP_DATE_TIME)
        }
    }

    override fun isPinCodeRequired(): Boolean {
        if (!hasPin()) return false

        // Example: a close at 12:00 gives 12:05. At 12:06 that is before now, so the pin is
        // required; at 12:04 it is not. A missing close time gives null and no requirement, and an
        // active stories activity also suppresses it.
        with(getPinTime()?.plusMinutes(REQUIRE_PIN_CODE_TIMEOUT_MINUTES)) {
            return this != null
                    && isBefore(LocalDateTime.now())
                    && !storyScreenActiveObserver.isStoriesActivityActive()
        }
    }

    override fun hasPin() = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(ARG_PIN_CODE)


    fun onCreate() {
        if (hasPin()) {
            // Backdate the close time so the pin code is required right after launch
            context.editSharedPrefs(FILE_NAME) {
                // Subtracting the timeout makes close time plus timeout equal to this moment,
                // which is already before any later check.
                with(LocalDateTime.now().minusMinutes(REQUIRE_PIN_CODE_TIMEOUT_MINUTES)) {
                    it.putString(ARG_CLOSE_APP_DATE_TIME, formatTo())
                }
            }
        }
    }

    private fun setPinTime() {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .apply { putString(ARG_CLOSE_APP_DATE_TIME, LocalDateTime.now().formatTo()) }
                .apply()
    }

    /**
     * Returns null when nothing is stored. Otherwise, it parses the string that setPinTime or
     * onCreate wrote with formatTo.
     */
    private fun getPinTime(): LocalDateTime? {
        val localDate = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(ARG_CLOSE_APP_DATE_TIME, null)
                ?: return null
        return localDate.toJodaLocalDateTime()
    }

}
