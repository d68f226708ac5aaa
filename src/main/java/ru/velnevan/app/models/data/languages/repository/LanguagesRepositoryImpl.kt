/*
 * Fetches the server's language list, keeps it in memory and makes sure the saved locale is one
 * the server offers. On success the saved locale may be overwritten before the cache is replaced.
 * On failure neither changes.
 */
package ru.velnevan.app.models.data.languages.repository

import io.reactivex.Completable
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.languages.Language
import ru.velnevan.app.models.data.locale.repository.LocaleRepository

class LanguagesRepositoryImpl(
        private val docApi: DocApi,
        private val localeRepository: LocaleRepository
) : LanguagesRepository {

    /**
     * Refilled in place by each successful load; readers get copies.
     */
    private val cachedLanguages = mutableListOf<Language>()

    override fun loadLanguagesFromServer(): Completable {

        return docApi.getLocale()
                .flatMapCompletable { response ->
                    if (!response.success || response.data == null) Completable.error(Throwable("Request failed"))
                    else {

                        val selectedLocale = localeRepository.getSelectedLocale()
                        val availableLocale = response.data.firstOrNull { it.code == selectedLocale }

                        // Fall back to the first server language if the selected one is not offered
                        if (availableLocale == null) localeRepository.changeSelectedLocale(response.data.first().code)

                        cachedLanguages.clear()
                        cachedLanguages.addAll(response.data)

                        Completable.complete()
                    }
                }
    }

    /**
     * Returns a snapshot, so callers never see or alter later refills.
     */
    override fun getFromCache() = cachedLanguages.toList()
}
