/*
 * Contract for binding per-view color callbacks to theme codes: each callback runs now and after
 * theme changes, and is removed by view.
 */
package ru.velnevan.app.models.services.theme

import android.view.View
import androidx.lifecycle.LifecycleEventObserver

interface ThemeService {
    val lifecycleThemeServiceObserver: LifecycleEventObserver
    fun executeAndRegisterActionOnThemeChanged(
        view: View,
        code: String,
        function: (color: Int) -> Unit
    )

    fun unregisterActionOnThemeChanged(view: View)
}
