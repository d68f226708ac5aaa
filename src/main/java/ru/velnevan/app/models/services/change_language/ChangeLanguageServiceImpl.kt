/*
 * Switches the app language as one chained Completable. Translations for the code are fetched
 * first, then the selected locale is stored, then support phones and countries are reloaded. Only
 * after all of that is onLanguageChanged signalled.
 */
package ru.velnevan.app.models.services.change_language

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.countries.repository.CountriesRepository
import ru.velnevan.app.models.data.locale.repository.LocaleRepository
import ru.velnevan.app.models.data.support_phones.repository.SupportPhonesRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository

class ChangeLanguageServiceImpl(
    private val localeRepository: LocaleRepository,
    private val translationsRepository: TranslationsRepository,
    private val countriesRepository: CountriesRepository,
    private val supportPhonesRepository: SupportPhonesRepository
) : ChangeLanguageService {

    override val onLanguageChanged = PublishSubject.create<Unit>()

    override fun changeLanguage(code: String): Completable {
        return translationsRepository
            .loadTranslationsFromServer(code)
            .andThen(
                CompletableSource {
                    // Runs only after the translations download completes, so a failed download
                    // leaves the stored locale unchanged.
                    localeRepository.changeSelectedLocale(code)
                    it.onComplete()
                }
            )
            .andThen(supportPhonesRepository.loadSupportPhones())
            .andThen(countriesRepository.loadAllFromServer())
            .andThen(
                CompletableSource {
                    // This is emitted last, so subscribers hear of the change only after every
                    // reload succeeded; an error at any step ends the chain before this point.
                    onLanguageChanged.onNext(Unit)
                    it.onComplete()
                }
            )
    }
}
