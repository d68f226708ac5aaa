/*
 * Drives a clinic filter screen: it loads the available filter ranges and the current filter
 * settings from the repository, maps them into a presentation model and pushes that to the view.
 * Each set…Filter method builds a picker popup from the loaded ranges, preselects the saved value
 * and, in its callbacks, writes the choice into the shared settings object and emits on the
 * repository's change subject. The subscription made in onCreate turns every such emission into a
 * fresh updateView, so the screen re-renders after each edit. Both the ranges and the settings are
 * assigned only when a load succeeds, so the picker methods need at least one completed load
 * first.
 */
package ru.velnevan.app.ui.clinic_filter

import io.reactivex.Single
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.range_picker.RangePickerDrumPopup
import ru.velnevan.app.base.dialogs.select_item_popup.SelectItemTypePopup
import ru.velnevan.app.base.dialogs.select_item_popup.SelectionMode
import ru.velnevan.app.base.dialogs.single_picker.SinglePickerDrumPopup
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterRanges
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterSettings
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.widgets.select_title.DialogItem
import java.util.concurrent.TimeUnit

class Presenter(view: View) : MvpPresenter<View>(view) {

    /**
     * Koin's inject() resolves these lazily on first access, not at construction.
     */
    private val clinicFilterRepository: ClinicFilterRepository by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val dateTimeFormatter: DateTimeFormatter by inject()

    private val clinicFilterToPresModelMapper = ClinicFilterToPresModelMapper()
    /**
     * Assigned only inside updateView's flatMap; reading either field before the first successful
     * load throws UninitializedPropertyAccessException.
     */
    private lateinit var clinicFilterRanges: ClinicFilterRanges
    private lateinit var clinicFilterSettings: ClinicFilterSettings

    override fun onCreate() {
        // Starts the first load; the subscription that follows makes each later settings change
        // trigger another one.
        updateView()
        subscribeOnFilterSettingsChanged()
    }

    private fun updateView() {
        // Each call adds a new disposable, so every settings change adds one more to
        // compositeDisposable.
        compositeDisposable.add(clinicFilterRepository.getFilterRanges()
            .flatMap { filterRange ->
                clinicFilterRanges = filterRange
                // Settings are re-read from the repository on every reload, so the popups below
                // mutate whatever object this returns at that moment.
                clinicFilterSettings = clinicFilterRepository.filterSettings
                val model = clinicFilterToPresModelMapper.map(clinicFilterRanges, clinicFilterSettings)
                Single.just(model)
            }
            // on error, retry loading after a one-second delay
            .retryWhen { t -> t.delay(1, TimeUnit.SECONDS) }
            .compose(composer.single())
            .subscribe({ model ->
                view?.updateView(model)
            }, {}))
    }

    fun switchNearest(value: Boolean) {
        // Mutates the settings in place and emits right away, with no popup.
        clinicFilterSettings.nearest = value
        clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
    }

    /**
     * Builds price buckets 1000 wide from minPrice while the lower edge is below maxPrice. With
     * min 500 and max 2600, the lower edges are 500, 1500 and 2500, and the upper edges are 1500,
     * 2500 and 3500, so the last upper edge can pass maxPrice. If minPrice is not below maxPrice,
     * both lists stay empty.
     */
    fun setPriceFilter() {
        val priceMinModelList = mutableListOf<DrumRecyclerViewAdapter.Model.Value>()
        val priceMaxModelList = mutableListOf<DrumRecyclerViewAdapter.Model.Value>()
        val priceMinModelMap = mutableMapOf<Long, Int>()
        val priceMaxModelMap = mutableMapOf<Long, Int>()
        // These stay -1 when the saved bound is null or does not fall exactly on a bucket edge.
        var minIndex = -1
        var maxIndex = -1
        var index = 0
        var from = clinicFilterRanges.minPrice
        val increment = 1000
        while (from < clinicFilterRanges.maxPrice) {
            val to = from + increment
            // Both drums share the same index ids, and these maps turn a selected id back into a
            // price.
            priceMinModelMap[index.toLong()] = from
            priceMaxModelMap[index.toLong()] = to
            if (clinicFilterSettings.minPrice != null && from == clinicFilterSettings.minPrice) minIndex = index
            if (clinicFilterSettings.maxPrice != null && to == clinicFilterSettings.maxPrice) maxIndex = index
            priceMinModelList.add(DrumRecyclerViewAdapter.Model.Value(from.toString(), index.toLong()))
            priceMaxModelList.add(DrumRecyclerViewAdapter.Model.Value(to.toString(), index.toLong()))
            index++
            from = to
        }
        val title = translationsRepository.findTranslationInCache("select.clinic.filter.appointment.time")
        val apply = translationsRepository.findTranslationInCache("popup.select.item.apply")
        val reset = translationsRepository.findTranslationInCache("popup.select.item.reset")
        val popup = RangePickerDrumPopup.newInstance(title, reset, apply)
        popup.setDialogItemList(priceMinModelList, minIndex, priceMaxModelList, maxIndex)
        // The callback destructures the selected pair and looks each id up in its own map; an id
        // missing from a map yields null.
        popup.onConfirm = { (from2, to2) ->
            clinicFilterSettings.minPrice = priceMinModelMap[from2.id]
            clinicFilterSettings.maxPrice = priceMaxModelMap[to2.id]
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
        }
        // Clears both bounds and emits, which reloads the view.
        popup.onCancel = {
            clinicFilterSettings.minPrice = null
            clinicFilterSettings.maxPrice = null
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
        }
        screensManager.showScreen(popup)
    }

    /**
     * Offers 14 dates, from today through today plus 13 days, with the day offset as each item's
     * id. A saved date outside that window leaves index at -1.
     */
    fun setDateFilter() {
        val dateModelList= mutableListOf<DrumRecyclerViewAdapter.Model.Value>()
        val dateModelMap= mutableMapOf<Long, LocalDate>()
        var index = -1
        for (i in 0..13) {
            val date = LocalDate.now().plusDays(i)
            dateModelMap[i.toLong()] = date
            if (date == clinicFilterSettings.date) index = i
            val item = dateTimeFormatter.toHumanReadableDays(date)
            dateModelList.add(DrumRecyclerViewAdapter.Model.Value(item, i.toLong()))
        }
        val title = translationsRepository.findTranslationInCache("select.clinic.filter.appointment.date")
        val apply = translationsRepository.findTranslationInCache("popup.select.item.apply")
        val reset = translationsRepository.findTranslationInCache("popup.select.item.reset")
        val popup = SinglePickerDrumPopup.newInstance(title, reset, apply)
        popup.setDialogItemList(dateModelList, index)
        // The id is the day offset, so the map gives back the exact LocalDate that was listed.
        popup.onConfirm = { date ->
            clinicFilterSettings.date = dateModelMap[date.id]
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
        }
        popup.onCancel = {
            clinicFilterSettings.date = null
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
        }
        screensManager.showScreen(popup)
    }

    /**
     * Offers 47 half-hour slots: starts run from 00:00 to 23:00 and ends from 00:30 to 23:30,
     * sharing the slot index as id.
     */
    fun setTimeFilter() {
        val startTimeModelList = mutableListOf<DrumRecyclerViewAdapter.Model.Value>()
        val endTimeModelList = mutableListOf<DrumRecyclerViewAdapter.Model.Value>()
        val startTimeModelMap = mutableMapOf<Long, LocalTime>()
        val endTimeModelMap = mutableMapOf<Long, LocalTime>()
        var startIndex = -1
        var endIndex = -1
        var from = LocalTime.parse("00:00")
        for (i in 0..46) {
            val to = from.plusMinutes(30)
            startTimeModelMap[i.toLong()] = from
            endTimeModelMap[i.toLong()] = to
            if (from == clinicFilterSettings.startTime) startIndex = i
            if (to == clinicFilterSettings.endTime) endIndex = i
            var item = from.formatTo("HH:mm")
            startTimeModelList.add(DrumRecyclerViewAdapter.Model.Value(item, i.toLong()))
            item = to.formatTo("HH:mm")
            endTimeModelList.add(DrumRecyclerViewAdapter.Model.Value(item, i.toLong()))
            // Advances by the same 30 minutes, so the next start equals this slot's end.
            from = from.plusMinutes(30)
        }
        val title = translationsRepository.findTranslationInCache("select.clinic.filter.appointment.time")
        val apply = translationsRepository.findTranslationInCache("popup.select.item.apply")
        val reset = translationsRepository.findTranslationInCache("popup.select.item.reset")
        val popup = RangePickerDrumPopup.newInstance(title, reset, apply)
        popup.setDialogItemList(startTimeModelList, startIndex, endTimeModelList, endIndex)
        popup.onConfirm = { (from2, to2) ->
            clinicFilterSettings.startTime = startTimeModelMap[from2.id]
            clinicFilterSettings.endTime = endTimeModelMap[to2.id]
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
        }
        popup.onCancel = {
            clinicFilterSettings.startTime = null
            clinicFilterSettings.endTime = null
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
        }
        screensManager.showScreen(popup)
    }

    /**
     * Items use the experience's own id, not its position; index is the list position, used only
     * to preselect the saved value.
     */
    fun setExperienceFilter() {
        val experienceModelList = mutableListOf<DrumRecyclerViewAdapter.Model.Value>()
        var index = -1
        for ((i, experience) in clinicFilterRanges.experienceList.withIndex()) {
            if (experience.id == clinicFilterSettings.experience) index = i
            experienceModelList.add(
                DrumRecyclerViewAdapter.Model.Value(
                    experience.value,
                    experience.id
                )
            )
        }
        val title =
            translationsRepository.findTranslationInCache("select.clinic.filter.doctor.experience")
        val apply = translationsRepository.findTranslationInCache("popup.select.item.apply")
        val reset = translationsRepository.findTranslationInCache("popup.select.item.reset")
        val popup = SinglePickerDrumPopup.newInstance(title, reset, apply)
        popup.setDialogItemList(experienceModelList, index)
        popup.onConfirm = {
            clinicFilterSettings.experience = it.id
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
        }
        popup.onCancel = {
            clinicFilterSettings.experience = null
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
        }
        screensManager.showScreen(popup)
    }

    /**
     * Multi-select list of degrees, with saved degree ids pre-checked.
     */
    fun setDegreeFilter() {
        val title = translationsRepository.findTranslationInCache("select.clinic.filter.doctor.degree")
        val apply = translationsRepository.findTranslationInCache("popup.select.item.apply")
        val reset = translationsRepository.findTranslationInCache("popup.select.item.reset")
        val popup = SelectItemTypePopup.newInstance(
            title, reset, apply,
            SelectionMode.MULTIPLE
        )
        val degreeModelList = mutableListOf<DialogItem>()
        for ((i, degree) in clinicFilterRanges.degrees.withIndex()) degreeModelList.add(
            DialogItem(
                degree.id, null, degree.value, null,
                clinicFilterSettings.degrees.contains(degree.id), clinicFilterRanges.degrees.size - 1 == i
            )
        )
        popup.setDialogItemList(degreeModelList)
        // Replaces the whole saved set with the confirmed items; an item with a null id is stored
        // as 0L.
        popup.onConfirm = { degrees2 ->
            clinicFilterSettings.degrees.clear()
            clinicFilterSettings.degrees.addAll(degrees2.map { it.id ?: 0L })
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
        }
        // Unlike onCancel in the drum pickers, reset clears the set, emits, then also calls
        // closeScreen.
        popup.onReset = {
            clinicFilterSettings.degrees.clear()
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
            closeScreen()
        }
        screensManager.showScreen(popup)
    }

    /**
     * Same multi-select pattern as setDegreeFilter, applied to the category ranges and category
     * settings.
     */
    fun setCategoryFilter() {
        val title =
            translationsRepository.findTranslationInCache("select.clinic.filter.doctor.category")
        val apply = translationsRepository.findTranslationInCache("popup.select.item.apply")
        val reset = translationsRepository.findTranslationInCache("popup.select.item.reset")
        val popup = SelectItemTypePopup.newInstance(
            title, reset, apply,
            SelectionMode.MULTIPLE
        )
        val categoryModelList = mutableListOf<DialogItem>()
        for ((i, category) in clinicFilterRanges.categories.withIndex()) {
            categoryModelList.add(
                DialogItem(
                    category.id, null, category.value, null,
                    clinicFilterSettings.categories.contains(category.id), clinicFilterRanges.categories.size - 1 == i
                )
            )
        }
        popup.setDialogItemList(categoryModelList)
        // Replaces the saved categories wholesale; null ids become 0L.
        popup.onConfirm = { categories2 ->
            clinicFilterSettings.categories.clear()
            clinicFilterSettings.categories.addAll(categories2.map { it.id ?: 0L })
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
        }
        // Clears the categories, emits, then calls closeScreen.
        popup.onReset = {
            clinicFilterSettings.categories.clear()
            clinicFilterRepository.onClinicFilterSettingsChangedSubject.onNext(Unit)
            closeScreen()
        }
        screensManager.showScreen(popup)
    }

    /**
     * Delegates the reset to the repository; this method does not emit on the change subject
     * itself and leaves the screen open.
     */
    fun cancelFilter() {
        clinicFilterRepository.resetClinicFilterSettings()
    }

    /**
     * Lets the repository apply the current settings first, then closes this screen.
     */
    fun applyFilter() {
        clinicFilterRepository.applyFilter()
        screensManager.closeTopScreen()
    }

    /**
     * Every emission, whether from a popup or from switchNearest, reloads both the ranges and the
     * settings through updateView.
     */
    private fun subscribeOnFilterSettingsChanged() {
        compositeDisposable.add(clinicFilterRepository.onClinicFilterSettingsChangedSubject
            .compose(composer.observable())
            .subscribe { updateView() })
    }
}
