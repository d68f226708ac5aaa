/*
 * Drives a searchable list of timezone regions. On creation, and on each changed search phrase, it
 * loads the current timezone and the full list together and keeps both. It then filters the list
 * by name, ignoring case, and sends widget rows to the view. Tapping a row shows the loader and
 * saves that timezone as current. It then reports the switch from the old timezone to the new one
 * to analytics and closes the screen. Every search change fetches from the repository again; the
 * kept list is not reused for filtering.
 */
package ru.velnevan.app.ui.select_timezone_region

import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.timezone_region.Timezone
import ru.velnevan.app.models.data.timezone_region.TimezoneRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.widgets.text_title.TitleItemWidget
import java.util.concurrent.TimeUnit

class Presenter(view: View) : MvpPresenter<View>(view),
    KoinComponent {

    private val timezoneRepository by inject<TimezoneRepository>()
    private val dialogsManager by inject<DialogsManager>()
    private val translationsRepository by inject<TranslationsRepository>()
    /**
     * Set on each load and used as the "from" value in the analytics event, so it holds the
     * timezone from before the switch.
     */
    private var currentTimezone: Timezone? = null
    private val timezoneRegionMapper: TimezoneToTimezoneItemPresModelMapper =
        TimezoneToTimezoneItemPresModelMapper()
    /**
     * Unfiltered result of the last load; onTimezoneSelect looks up the picked row's id here.
     */
    private val timezoneList: ArrayList<Timezone> = ArrayList()
    /**
     * Starts empty, and an empty phrase is contained in every name, so the first load shows all
     * regions.
     */
    private var searchPhrase: String = ""

    override fun onCreate() {
        getView()?.setTextRegionNotFound(
            translationsRepository.findTranslationInCache("select.timezone.region.not_found")
        )
        refreshTimezones()
    }

    fun changeSearchPhrase(newSearchPhrase: String) {
        // The text watcher can report the same text again; this check skips a needless refetch.
        if (searchPhrase == newSearchPhrase)
            return
        searchPhrase = newSearchPhrase
        refreshTimezones()
    }

    private fun refreshTimezones() {
        compositeDisposable.add(
            Single.zip(
                timezoneRepository.getCurrentTimezone(),
                timezoneRepository.getAll()
            ) { cur, all ->
                timezoneList.clear()
                // The zip emits only when both requests succeed, so list and current timezone are
                // always replaced together.
                timezoneList.addAll(all)
                currentTimezone = cur
                all
            }
                .compose(composer.single())
                .retryWhen {
                    // Each error is held for one second and then the whole zip is subscribed
                    // again, repeating both requests.
                    it.delay(1, TimeUnit.SECONDS)
                }
                .subscribe({ list ->
                    val filteredList = list.filter {
                        // Substring match ignoring case, e.g. "mos" keeps "Moscow".
                        it.name.contains(searchPhrase, true)
                    }
                    getView()?.showRegions(mapData(filteredList))
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        )
    }

    private fun mapData(regions: List<Timezone>?): List<WidgetItem> {
        val items: ArrayList<WidgetItem> = arrayListOf()
        regions?.forEachIndexed { index, timezone ->
            val presModel = timezoneRegionMapper.map(timezone, index == regions.size - 1)
            presModel.onClick = {
                it.id?.let { id -> onTimezoneSelect(id) }
            }
            items.add(TitleItemWidget(presModel))
        }
        return items
    }

    private fun onTimezoneSelect(id: Long) {
        // Saving starts only in the animation-end callback, after the loader is shown.
        getView()?.setLoaderVisibility(true) {
            compositeDisposable.add(
                timezoneRepository.setCurrentTimezone(id)
                    .compose(composer.completable())
                    .doFinally {
                        getView()?.setLoaderVisibility(false)
                    }
                    .subscribe({
                        // If the id is not in the kept list, the null value becomes the string
                        // "null".
                        val timezone = timezoneList.firstOrNull { it.id == id }?.timezone.toString()
                        AnalyticalService.trackEvent(
                            MetricType.TIMEZONE_SWITCH.value,
                            currentTimezone?.timezone.toString(),
                            timezone
                        )
                        closeScreen()
                    }, {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    })
            )
        }
    }
}
