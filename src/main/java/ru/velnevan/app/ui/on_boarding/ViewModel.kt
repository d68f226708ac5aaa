/*
 * Drives the onboarding pager: on creation it maps cached banners into page models for the view
 * and tracks which page the view reports as current. The button label switches between the "next"
 * and "done" translations depending on whether that position is the last index of the repository's
 * cached banner count. A button press either emits a scroll event to the following page or, on the
 * last page, marks onboarding as watched and emits a navigation event chosen by flavor.
 */
package ru.velnevan.app.ui.on_boarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.mvvm.SingleLiveEvent
import ru.velnevan.app.models.data.on_boarding.repository.OnBoardingRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService

/**
 * Страница онбординга
 */
class ViewModel(
    private val onBoardingRepository: OnBoardingRepository,
    private val watchOnBoardingService: WatchOnBoardingService,
    private val flavorsProvider: FlavorsProvider,
    private val translationsRepository: TranslationsRepository,
    private val onBoardingBannerToPresModelMapper: OnBoardingBannerToPresModelMapper
) : RxViewModel() {

    // Текущий текст на кнопке
    private val _buttonText: MutableLiveData<String> = MutableLiveData(translationsRepository.findTranslationInCache("onboarding.next"))
    val buttonText: LiveData<String> = _buttonText

    // События
    private val _screenEvents = SingleLiveEvent<ScreenEvent>()
    val screenEvents = _screenEvents.asLiveData()

    // Модели страниц онбординга
    private val _banners = MutableLiveData<List<OnBoardingPagePresModel>>(listOf())
    val banners: LiveData<List<OnBoardingPagePresModel>> = _banners

    /**
     * Index of the page last reported by the view or scrolled to; starts on the first page.
     */
    private var currentBannerPosition = 0

    init {
        loadOnBoardings()
    }

    fun onBannerChanged(position: Int) {
        currentBannerPosition = position
        // Last index is count minus one: with 3 cached banners, position 2 shows "done" while 0
        // and 1 show "next".
        _buttonText.setValue( if (position == onBoardingRepository.getBannersCountInCache() - 1)
            translationsRepository.findTranslationInCache("onboarding.done")
        else
            translationsRepository.findTranslationInCache("onboarding.next")
        )
    }

    /**
     * Пользователь нажал на кнопку "Далее"
     */
    fun onNextClicked() {
        // если последняя страница - идем дальше,
        // иначе - скролл
        if (currentBannerPosition == onBoardingRepository.getBannersCountInCache() - 1) {
            watchOnBoardingService.markOnBoardingAsWatched()
            _screenEvents.setValue(
                when (flavorsProvider.getFlavor()) {
                    Flavor.OMS -> ScreenEvent.Navigate(ScreenEvent.Navigate.Direction.ESIA_REGISTRATION)
                    Flavor.FRANCHISE -> ScreenEvent.Navigate(ScreenEvent.Navigate.Direction.LOGIN_PHONE)
                    Flavor.DOCTOR_NEAR -> ScreenEvent.Navigate(ScreenEvent.Navigate.Direction.MAIN)
                }
            )
        } else {
            // Prefix increment stores the new position before emitting it, so from page 0 the
            // event carries 1.
            _screenEvents.setValue(ScreenEvent.ScrollBanners(++currentBannerPosition))
        }
    }

    private fun loadOnBoardings() {
        _banners.setValue(onBoardingRepository.getBannersFromCache().map(onBoardingBannerToPresModelMapper::map))
    }

}
