/*
 * Keeps color callbacks per view and per theme code, calls each one once when it is registered,
 * and calls them all again when the repository signals a theme cache change. The subscription
 * lasts from ON_CREATE to ON_DESTROY of whatever lifecycle the observer is attached to, so nothing
 * is replayed outside that span. Codes the repository cannot resolve to a color are skipped
 * without calling the callback.
 */
package ru.velnevan.app.models.services.theme

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.Composer

class ThemeServiceImpl : ThemeService, KoinComponent {
    private val composer: Composer by inject()
    private val themeRepository: ThemeRepository by inject()
    /**
     * Assigned only on ON_CREATE, so an ON_DESTROY that comes before any ON_CREATE throws
     * UninitializedPropertyAccessException here.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * Keyed by view, then by code; registering the same view and code again replaces the earlier
     * callback.
     */
    private val actionsMap: MutableMap<View, MutableMap<String, (color: Int) -> Unit>> =
        mutableMapOf()

    // Re-applies every registered color action whenever the theme cache changes
    override val lifecycleThemeServiceObserver =
        LifecycleEventObserver { _, event ->
            if (Lifecycle.Event.ON_CREATE == event) {
                compositeDisposable = CompositeDisposable()
                compositeDisposable.add(
                    themeRepository.onThemeCacheChangedSubject
                        .compose(composer.observable())
                        .subscribe {
                            actionsMap.forEach {
                                it.value.forEach { entry ->
                                    themeRepository.findColor(entry.key)?.let { color ->
                                        entry.value.invoke(color)
                                    }
                                }
                            }
                        }
                )
            } else if (Lifecycle.Event.ON_DESTROY == event) {
                compositeDisposable.dispose()
            }
        }

    override fun executeAndRegisterActionOnThemeChanged(
        view: View,
        code: String,
        function: (color: Int) -> Unit
    ) {
        themeRepository.findColor(code)?.let {
            function.invoke(it)
        }
        // If the view already has a map, the code is added or replaced there; otherwise a new map
        // is started for the view.
        actionsMap[view]?.set(code, function) ?: run {
            actionsMap[view] = mutableMapOf(
                code to function
            )
        }
    }

    override fun unregisterActionOnThemeChanged(view: View) {
        // Drops every code for the view at once; until then the map holds a strong reference to
        // the view.
        actionsMap.remove(view)
    }
}
