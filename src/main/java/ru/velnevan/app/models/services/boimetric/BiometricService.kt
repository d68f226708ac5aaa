/*
 * Contract for checking biometric support and showing a biometric prompt.
 */
package ru.velnevan.app.models.services.boimetric

import androidx.biometric.BiometricPrompt

interface BiometricService {
    fun isBiometricAvailable(): Boolean
    fun createBiometricPrompt(processSuccess: (BiometricPrompt.AuthenticationResult) -> Unit)
}
