/*
 * Shows the AndroidX biometric prompt on a weakly held activity after checking that weak
 * biometrics can authenticate. init must be called with the activity before createBiometricPrompt,
 * which silently does nothing if biometrics are unavailable or the activity was collected. Prompt
 * texts come from cached translations. A successful scan notifies PinCodeService's confirmation
 * subject and then runs the caller's callback, while errors and rejections are only logged.
 */
package ru.velnevan.app.models.services.boimetric

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricPrompt.AuthenticationCallback
import androidx.biometric.BiometricPrompt.AuthenticationResult
import androidx.biometric.BiometricPrompt.PromptInfo
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.pin_code.PinCodeService
import ru.velnevan.app.utils.logD

class BiometricServiceImpl(
    private val context: Context,
    private val pinCodeService: PinCodeService
) : BiometricService, KoinComponent {

    companion object {
        private const val TAG = "BiometricPromptUtils"
    }

    private val translationsRepository by inject<TranslationsRepository>()

    /**
     * Held weakly so the service does not keep a destroyed activity alive; reading it before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activityWeakRef: WeakReference<AppCompatActivity>

    fun init(activity: AppCompatActivity) {
        activityWeakRef = WeakReference(activity)
    }

    private fun createPromptInfo(): PromptInfo {
        // Create an instance of the BiometricPrompt PromptInfo class through its builder
        return PromptInfo.Builder().apply {
            setTitle(translationsRepository.findTranslationInCache("biometric.prompt.info.title"))
            setNegativeButtonText(translationsRepository.findTranslationInCache("biometric.prompt.info.use_password"))
            // Lets a passive biometric such as face finish without an extra confirm tap.
            setConfirmationRequired(false)
        }.build()
    }

    override fun isBiometricAvailable(): Boolean {
        val biometricManager = BiometricManager.from(context)
        // Only BIOMETRIC_SUCCESS yields true, and every other status, listed or not, yields false.
        return when (biometricManager.canAuthenticate(BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_SUCCESS -> true
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> false
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> false
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> false
            else -> false
        }
    }

    override fun createBiometricPrompt(processSuccess: (BiometricPrompt.AuthenticationResult) -> Unit) {
        if (!isBiometricAvailable()) return
        val activity = activityWeakRef.get() ?: return
        // Callbacks run on the main thread, so processSuccess may touch the UI.
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = object : AuthenticationCallback() {
            override fun onAuthenticationError(errCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errCode, errString)
                logD(TAG, "errCode is $errCode and errString is: $errString")
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                logD(TAG, "User biometric rejected.")
            }

            override fun onAuthenticationSucceeded(result: AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                logD(TAG, "Authentication was successful")
                // Emitted before processSuccess so PIN-confirmation subscribers learn of the
                // success first.
                pinCodeService.onPinCodeConfirmedSubject.onNext(Unit)
                processSuccess(result)
            }
        }
        // A new prompt is built on each call; pressing the negative (password) button ends it
        // through onAuthenticationError.
        BiometricPrompt(activity, executor, callback)
            .authenticate(createPromptInfo())
    }
}
