/*
 * Contract for callbacks that receive a code's translation right away and again after every
 * language change; they are removed by code.
 */
package ru.velnevan.app.models.services.translate

import androidx.lifecycle.LifecycleEventObserver

interface TranslateService {
    val lifecycleTranslateServiceObserver: LifecycleEventObserver
    fun executeAndRegisterActionOnLanguageChanged(
        code: String,
        function: (translate: String) -> Unit
    )

    fun unregisterActionOnLanguageChanged(code: String)
}
