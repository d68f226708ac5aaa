/*
 * Drives the language picker: on creation and on each new search phrase it filters the cached
 * languages by name, maps them to list widgets and pushes them to the view. Clicking a row passes
 * its code to onLanguageSelected, which shows the loader and runs the language change. On success
 * it closes the screen; on failure it shows an error dialog. searchPhrase is the only mutable
 * state and is shared by both refresh paths.
 */
package ru.velnevan.app.ui.select_language

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.languages.Language
import ru.velnevan.app.models.data.languages.repository.LanguagesRepository
import ru.velnevan.app.models.data.locale.repository.LocaleRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.change_language.ChangeLanguageService
import ru.velnevan.app.widgets.languages.LanguagesItemWidget

class Presenter(view: View) : MvpPresenter<View>(view), KoinComponent {

    private val languagesRepository: LanguagesRepository by inject()
    private val localeRepository: LocaleRepository by inject()
    private val changeLanguageService: ChangeLanguageService by inject()
    private val dialogsManager: DialogsManager by inject()
    private val languageToPresModelMapper = LanguageToPresModelMapper()

    private var searchPhrase: String = ""

    override fun onCreate() {
        refreshLanguages()
    }

    fun changeSearchPhrase(newSearchPhrase: String) {
        // Skips the rebuild when the text watcher reports text equal to the current phrase.
        if (searchPhrase == newSearchPhrase) return
        searchPhrase = newSearchPhrase
        refreshLanguages()
    }

    private fun refreshLanguages() {
        val dbLanguages = languagesRepository.getFromCache().filter {
            // Matching ignores case, and the initial empty phrase matches every name, so onCreate
            // shows the whole cache.
            it.name.contains(searchPhrase, true)
        }
        val languages = mapData(dbLanguages)
        view?.refreshLanguages(languages)
    }

    private fun mapData(languages: List<Language>): List<WidgetItem> {
        val widgets = ArrayList<WidgetItem>()
        languages.forEachIndexed { index, item ->
            val languageCode = localeRepository.getSelectedLocale()
            val model = languageToPresModelMapper.map(
                from = item,
                selectedLanguageCode = languageCode,
                isLast = index == languages.size - 1
            )
            model.onClick = {
                onLanguageSelected(it.code)
            }
            widgets.add(LanguagesItemWidget(model))
        }
        return widgets
    }

    fun onLanguageSelected(code: String) {
        // The language change is only started while a view is attached
        view?.let { currentView ->
            currentView.setChangeLanguageLoaderVisibility(true)
            changeLanguageService.changeLanguage(code)
                .compose(composer.completable())
                .doFinally {
                    // Runs after both success and error and reads view again, because the view may
                    // have detached while the request was pending.
                    view?.setChangeLanguageLoaderVisibility(false)
                }
                .subscribe(
                    {
                        closeScreen()
                    },
                    { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                )
        }
    }
}
