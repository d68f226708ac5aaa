/*
 * Drives a screen where the user ticks adult and child medical cards within per-group limits taken
 * from the loaded data. onCreate subscribes to card creation and calls loadEmc, which stores the
 * result in loadedMedcardsInfo and splits it into adult and child lists for the view.
 * onMedcardCheckerChanged reads that lateinit field, so it must only run after a load has
 * finished. Selected ids live in two lists that every reload clears. A non-zero orderId switches
 * both the data source and the finish step: with an order the ids are posted to it, without one
 * they go to onEmcSelected.
 */
package ru.velnevan.app.ui.select_medcards_for_product

import io.reactivex.Single
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.telecheckup.TelecheckupMedcardsInfo
import ru.velnevan.app.models.data.telecheckup.repository.TelecheckupRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.attach_emc_to_product.AttachEmcToProductService
import ru.velnevan.app.models.services.create_medcard.CreateMedcardService
import ru.velnevan.app.ui.create_medcard.CreateMedcardScreen
import ru.velnevan.app.utils.logErrorAndRetry

class Presenter(
    view: View,
    private val productId: Long,
    private val orderId: Long
) : MvpPresenter<View>(view) {

    private val telecheckupRepository: TelecheckupRepository by inject()
    private val createMedcardService: CreateMedcardService by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val medcardsRepository: MedcardsRepository by inject()
    private val attachEmcToProductService: AttachEmcToProductService by inject()
    private val dialogsManager: DialogsManager by inject()
    private lateinit var loadedMedcardsInfo: TelecheckupMedcardsInfo
    private val productMedcardsInfoToPresModelMapper = ProductMedcardsInfoToPresModelMapper()
    /**
     * Compared with the available limits in loadEmc; left at 0, the second blocking condition
     * there can hold only when the limit is zero or less.
     */
    var sizeAdultEmc = 0
    var sizeChildEmc = 0

    /**
     * Receives adult ids followed by child ids when Next is pressed without an order; the default
     * does nothing.
     */
    var onEmcSelected: (List<Long>) -> Unit = { }

    /**
     * Each id is held at most once, because onMedcardCheckerChanged removes it before any re-add.
     */
    private val selectedChildEmc = mutableListOf<Long>()
    private val selectedAdultEmc = mutableListOf<Long>()

    override fun onCreate() {

        if (orderId != 0L) {
            view?.setProductToolbar(translationsRepository.findTranslationInCache("product.toolbar.share"))
        }
        subscribeOnMedcardAdded()
        loadEmc()
    }

    fun onAddEmcClicked() {
        screensManager.showScreen(CreateMedcardScreen())
    }

    fun onMedcardCheckerChanged(medcardId: Long, checked: Boolean) {
        // Fill state before this change, so a selector is blocked or unblocked only when its group
        // crosses the limit.
        val isAdultAreFilled = selectedAdultEmc.size == loadedMedcardsInfo.availableAdultEmc
        val isChildAreFilled = selectedChildEmc.size == loadedMedcardsInfo.availableChildEmc

        // Throws if the id is not among the loaded cards; the card's isAdult flag picks which list
        // and limit apply.
        loadedMedcardsInfo.emc.first { it.id == medcardId }.run {
            if (isAdult) {
                selectedAdultEmc.removeAll { it == medcardId }
                if (checked) {
                    // Past the limit the id stays out and both lists are redrawn from the
                    // selections, so the box just ticked shows unchecked again; with a limit of 2
                    // and two ids held, a third tick leaves the size at 2.
                    if (selectedAdultEmc.size < loadedMedcardsInfo.availableAdultEmc)
                        selectedAdultEmc.add(medcardId)
                    else
                        refreshMedcardsView()
                } else
                    refreshMedcardsView()
            } else {
                selectedChildEmc.removeAll { it == medcardId }
                if (checked) {
                    if (selectedChildEmc.size < loadedMedcardsInfo.availableChildEmc)
                        selectedChildEmc.add(medcardId)
                    else
                        refreshMedcardsView()
                } else
                    refreshMedcardsView()
            }
        }

        view?.refreshAdultCounter("${selectedAdultEmc.size}/${loadedMedcardsInfo.availableAdultEmc}")
        view?.refreshChildCounter("${selectedChildEmc.size}/${loadedMedcardsInfo.availableChildEmc}")
        // Example: with a limit of 2 and one id held before, adding one gives 2 == 2 while
        // isAdultAreFilled is false, so the selector is blocked; unticking one later gives 1 with
        // isAdultAreFilled true, so it is unblocked.
        if (selectedAdultEmc.size == loadedMedcardsInfo.availableAdultEmc && !isAdultAreFilled)
            view?.setAdultEmcSelectorBlocked(true)
        else if (selectedAdultEmc.size != loadedMedcardsInfo.availableAdultEmc && isAdultAreFilled)
            view?.setAdultEmcSelectorBlocked(false)
        if (selectedChildEmc.size == loadedMedcardsInfo.availableChildEmc && !isChildAreFilled)
            view?.setChildEmcSelectorBlocked(true)
        else if (selectedChildEmc.size != loadedMedcardsInfo.availableChildEmc && isChildAreFilled)
            view?.setChildEmcSelectorBlocked(false)

        // Next is enabled while either group has at least one selection.
        view?.setNextButtonEnabled(selectedAdultEmc.isNotEmpty() || selectedChildEmc.isNotEmpty())

    }

    fun onNextClicked() {
        // An orderId of 0 means there is no order to post to.
        if (orderId != 0L)
            sendMedcards()
        else {
            onEmcSelected(
                (selectedAdultEmc + selectedChildEmc)
            )
            // Without an order the screen closes straight away; sendMedcards closes it once the
            // request succeeds.
            closeScreen()
        }
    }

    fun loadEmc() {
        // The source depends on orderId: an order's cards by orderId, otherwise telecheckup cards
        // by productId.
        compositeDisposable.add(
            (if (orderId != 0L)
                medcardsRepository.loadMedcardsForProduct(orderId)
            else
                telecheckupRepository.loadMedcardsForTelecheckup(productId))
                .flatMap {
                    // Kept for later handlers, which read the limits, the note and the cards from
                    // it.
                    loadedMedcardsInfo = it
                    Single.just(it)
                }
                .map {
                    // First holds the adult cards and second the child cards, each in the loaded
                    // order.
                    Pair(
                        it.emc.filter { it.isAdult }.map {
                            productMedcardsInfoToPresModelMapper.map(it)
                        },
                        it.emc.filter { !it.isAdult }.map {
                            productMedcardsInfoToPresModelMapper.map(it)
                        }
                    )
                }
                .logErrorAndRetry()
                .compose(composer.single())
                .subscribe({ (adultEmc, childEmc) ->
                    selectedAdultEmc.clear()
                    // A reload drops all selections, so the counters restart at 0 of the limit and
                    // Next is off.
                    selectedChildEmc.clear()
                    view?.setNextButtonEnabled(false)
                    view?.refreshContent(adultEmc, childEmc)
                    view?.refreshNote(loadedMedcardsInfo.note)
                    view?.refreshAdultCounter("${selectedAdultEmc.size}/${loadedMedcardsInfo.availableAdultEmc}")
                    view?.refreshChildCounter("${selectedChildEmc.size}/${loadedMedcardsInfo.availableChildEmc}")
                    // && binds tighter than ||, so the group is blocked when its limit is zero,
                    // since nothing is selected yet, or when the limit is at most sizeAdultEmc and
                    // the first loaded card, adult or not, has a non-null isAdded.
                    view?.setAdultEmcSelectorBlocked(
                        selectedAdultEmc.size == loadedMedcardsInfo.availableAdultEmc || loadedMedcardsInfo.availableAdultEmc <= sizeAdultEmc
                                && loadedMedcardsInfo.emc.first().isAdded != null)
                    view?.setChildEmcSelectorBlocked(
                        selectedChildEmc.size == loadedMedcardsInfo.availableChildEmc || loadedMedcardsInfo.availableChildEmc <= sizeChildEmc
                                && loadedMedcardsInfo.emc.first().isAdded != null)
                    // The loader is hidden only after the content and counters are set.
                    view?.setContentLoaderVisibility(false)
                }, {
                })
        )
    }

    private fun subscribeOnMedcardAdded() {
        compositeDisposable.add(
            createMedcardService.onMedcardCreatedSubject
                .compose(composer.observable())
                .subscribe {
                    // A newly created card triggers a full reload through the loader callback,
                    // which clears the current selections.
                    view?.setContentLoaderVisibility(true) {
                        loadEmc()
                    }
                }
        )
    }
    /**
     * Rebuilds both lists from loadedMedcardsInfo with checked taken from the selection lists,
     * which undoes ticks that were rejected.
     */
    private fun refreshMedcardsView() {
        val filledAdultEmc =  loadedMedcardsInfo.emc.filter { it.isAdult }
            .map { productMedcardsInfoToPresModelMapper.map(it).also { createdEmc ->
                createdEmc.checked = selectedAdultEmc.contains(createdEmc.id)
            } }
        val filledChildEmc =   loadedMedcardsInfo.emc.filter { !it.isAdult }
            .map { productMedcardsInfoToPresModelMapper.map(it).also { createdEmc ->
                createdEmc.checked = selectedChildEmc.contains(createdEmc.id)
            } }

        view?.refreshContent(filledAdultEmc, filledChildEmc)
    }

   private fun sendMedcards() {
       // Among the screen's subscriptions: the screen closes only after the request succeeds, and
       // stays open if it fails.
       compositeDisposable.add(
           attachEmcToProductService
               .addedMedcardsForProduct(orderId, selectedAdultEmc + selectedChildEmc)
               .compose(composer.completable())
               .subscribe({
                   closeScreen()
               }, {
                   // The selections are kept, so Next can send the same ids again.
                   dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
               })
       )
    }
}
