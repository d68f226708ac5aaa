/*
 * Keeps one translation callback per code, calls it with the cached translation when it is
 * registered, and calls every callback again whenever the language-change stream emits. The
 * subscription is opened on ON_CREATE and disposed on ON_DESTROY of the observed lifecycle.
 * Entries are keyed only by code, with no view, so two callers that register the same code share a
 * single slot.
 */
package ru.velnevan.app.models.services.translate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.disposables.CompositeDisposable
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.change_language.ChangeLanguageService
import ru.velnevan.app.utils.Composer

class TranslateServiceImpl(
    private val composer: Composer,
    private val translationsRepository: TranslationsRepository,
    private val changeLanguageService: ChangeLanguageService
) : TranslateService {
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * A second registration with an existing code replaces the first, and unregistering that code
     * removes it for every caller.
     */
    private val actionsMap: MutableMap<String, (String) -> Unit> = mutableMapOf()

    // Re-runs every registered translation action whenever the language changes
    override val lifecycleTranslateServiceObserver =
        LifecycleEventObserver { _, event ->
            if (Lifecycle.Event.ON_CREATE == event) {
                compositeDisposable = CompositeDisposable()
                compositeDisposable.add(changeLanguageService.onLanguageChanged
                    .compose(composer.observable())
                    .subscribe {
                        actionsMap.forEach {
                            it.value.invoke(
                                translationsRepository.findTranslationInCache(it.key)
                            )
                        }
                    })
            } else if (Lifecycle.Event.ON_DESTROY == event) {
                compositeDisposable.dispose()
            }
        }

    override fun executeAndRegisterActionOnLanguageChanged(
        code: String,
        function: (translate: String) -> Unit
    ) {
        function.invoke(translationsRepository.findTranslationInCache(code))
        actionsMap[code] = function
    }

    override fun unregisterActionOnLanguageChanged(code: String) {
        actionsMap.remove(code)
    }
}
