/*
 * Drives a sign-up home screen: it loads medcards, sign-up blocks and stories, turns them into a
 * list of widget items, and publishes that list and a time-of-day greeting through LiveData. The
 * init block first subscribes to the story-read, notification and code-activation streams, then
 * starts the first load. Story-read and code-activation signals rerun the whole load. Card, story
 * and promo clicks come back through callbacks attached during mapping and are posted as
 * ScreenEvent values, such as deeplinks, web views, the symptom screen or the stories viewer.
 * Anonymous users skip the medcard and stories requests and the profile analytics.
 */
package ru.velnevan.app.ui.main.sign_up

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Single

import java.net.URLEncoder

import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.Period

import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.analytics.analytics_service.Profile
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.blocks_sign_up.BlockSignUpScreen
import ru.velnevan.app.models.data.blocks_sign_up.BlocksSignUpRepository
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.shop.Stories
import ru.velnevan.app.models.data.stories.repository.StoriesRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.activate_code.ActivateCodeService
import ru.velnevan.app.models.services.analytics.AnalyticService
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.location.LocationService
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.ui.labaratory.Coordinates
import ru.velnevan.app.ui.main.stories.Story
import ru.velnevan.app.utils.logD
import ru.velnevan.app.widgets.sign_up.item_widget.EnterPromoCodeItem
import ru.velnevan.app.widgets.sign_up.layout_widget.BlockSignUpLayoutWidget
import ru.velnevan.app.widgets.sign_up.layout_widget.StoryLayoutWidget

class ViewModel(
    private val medcardsRepository: MedcardsRepository,
    private val translationsRepository: TranslationsRepository,
    private val userAuthorizationService: UserAuthorizationService,
    private val notificationsService: NotificationsService,
    private val blocksSignUpRepository: BlocksSignUpRepository,
    private val storiesRepository: StoriesRepository,
    private val dialogsManager: DialogsManager,
    private val profileRepository: ProfileRepository,
    private val locationService: LocationService,
    private val activateCodeService: ActivateCodeService,
    private val flavorsProvider: FlavorsProvider,
    private val analyticService: AnalyticService,
    private val signUpWidgetMapper: SignUpWidgetMapper,
) : RxViewModel() {

    /**
     * Holds the first medcard of the latest load. greetingsForAnAuthorizedUser reads its name, so
     * the greeting must be built only after mapData has set it.
     */
    private var loadedMedcards: Medcard? = null
    /**
     * Extra headers passed to the web view opened by the first branch of parseLink.
     */
    private var newHeaders: HashMap<String, String>? = null

    /**
     * Starts as Loading and stays that way if the first load fails, because the error path only
     * shows a dialog.
     */
    internal val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState = _screenState as LiveData<ScreenState>

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent = _screenEvent as LiveData<ScreenEvent>
    /**
     * One lambda instance kept in a field, so that onCleared can compare it by identity with what
     * EnterPromoCodeData currently holds.
     */
    private val onPromoCodeClick: () -> Unit = { _screenEvent.postValue(ScreenEvent.PromoCode) }

    private val _changeNotificationDotVisible =
        MutableLiveData<Boolean>(notificationsService.hasNewNotifications())
    val changeNotificationDotVisible: LiveData<Boolean> = _changeNotificationDotVisible

    internal val _refreshToolbarTitle = MutableLiveData<String>("")
    val refreshToolbarTitle: LiveData<String> = _refreshToolbarTitle

    /**
     * Story models of the latest load, in the same order as the story widgets. onSelectStoriesCard
     * searches this list for the clicked id and hands the whole list to the viewer.
     */
    private val story = mutableListOf<Story>()

    /**
     * These profile fields are read from the cache once, when the view model is built, and later
     * reloads reuse them. A missing profile or field becomes an empty string.
     */
    private var userPhone = profileRepository.getProfileFromCache()?.phone.orEmpty()
    private var userFirstName = profileRepository.getProfileFromCache()?.name.orEmpty()
    private var userSecondName = profileRepository.getProfileFromCache()?.secondName.orEmpty()
    private var userMiddleName = profileRepository.getProfileFromCache()?.middleName.orEmpty()
    /**
     * Joined with a non-breaking space. The UTF-8 URL-encoding in parseLink turns that space into
     * %C2%A0.
     */
    private var userName = "$userFirstName\u00A0$userSecondName"
    private var userEmail = profileRepository.getProfileFromCache()?.email.orEmpty()


    /**
     * The subscriptions are set up before the first load, so a signal that arrives while it runs
     * starts another load.
     */
    init {
        subscribeOnStoriesChanged()
        subscribeOnNotificationsExistenceStatusChanged()
        subscribeOnCodeActivated()
        loadScreenData()
    }

    /**
     * For anonymous users the medcard and stories requests are replaced by empty lists, so zip
     * still emits once the blocks arrive. If any of the three requests fails, zip fails as a whole
     * and only an error dialog is shown.
     */
    private fun loadScreenData() {
        val medcardsRequest = if (!userAuthorizationService.isAnonymAuthorized()) {
            medcardsRepository.loadMedcardsFromServer()
        } else {
            Single.just(emptyList())
        }
        val blockSingUpRequest = blocksSignUpRepository.getBlocksSignUpScreen()
        val storiesRequest = if (!userAuthorizationService.isAnonymAuthorized()) {
            storiesRepository.loadStoriesFromServer()
        } else {
            Single.just(emptyList())
        }

        launchRx {
            Single.zip(
                medcardsRequest,
                blockSingUpRequest,
                storiesRequest
            ) { medCards, blockSignUp, stories -> mapData(medCards, blockSignUp, stories) }
                .map { data -> ScreenState.Content(data) as ScreenState }
                .compose(ioToMainComposer.single())
                .subscribe({
                    _screenState.postValue(it)
                    // The greeting is posted after the content because mapData, which ran inside
                    // zip, has already set loadedMedcards by this point.
                    _refreshToolbarTitle.postValue( if (!userAuthorizationService.isAnonymAuthorized()) {
                        greetingsForAnAuthorizedUser()
                    } else {
                        greetingsForNotAuthorizedUser()
                    })
                }) {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                }
        }
    }

    /**
     * Builds the list in a fixed order: the story strip, then the sign-up blocks, then the
     * promo-code item. It also has side effects: it replaces story and, for authorized users, sets
     * loadedMedcards and sends the profile to both analytics services.
     */
    internal fun mapData(
        medcards: List<Medcard>,
        blockSignUp: List<BlockSignUpScreen>,
        stories: List<Stories>
    ): List<WidgetItem> {
        val screenList = mutableListOf<WidgetItem>()

        val storiesWidget = mutableListOf<StoryPresModel>()

        if (!userAuthorizationService.isAnonymAuthorized()) {
            loadedMedcards = medcards.firstOrNull()

            // Without a cached profile, the id becomes the text "null". Without a medcard,
            // birthday is null, age is 0 and gender falls back to 3.
            val profile = Profile(
                id = (profileRepository.getProfileFromCache()?.id).toString(),
                name = userFirstName,
                secondName = userSecondName,
                middleName = userMiddleName,
                fullName = "$userSecondName $userFirstName $userMiddleName",
                email = userEmail,
                phone = userPhone,
                birthday = loadedMedcards?.birthday,
                age = loadedMedcards?.birthday?.let {
                    // Counts whole years up to today. A birthday one day short of 30 years ago
                    // gives 29.
                    Period(it, LocalDate()).years
                } ?: 0,
                gender = loadedMedcards?.genderId ?: 3L
            )

            analyticService.setProfile(profile)

            AnalyticalService.trackProfile(profile = profile)
        }

        // Clearing and refilling from the same stories list keeps indexes here equal to the
        // positions of the widgets built next.
        story.clear()
        story.addAll(stories.map { signUpWidgetMapper.mapStory(it) })
        storiesWidget.addAll(
            stories.map { signUpWidgetMapper.mapStories(it).apply { setOnClick { onSelectStoriesCard(it) } } })

        // The story strip is added only when at least one story was loaded.
        if (storiesWidget.isNotEmpty()) screenList.add(StoryLayoutWidget(StoryData(storiesWidget)))


        // Every card click in every mapped block is routed through linkHandler.
        signUpWidgetMapper.mapBlocks(blockSignUp).forEach { block ->
            block.cards?.forEach { card ->
                card.onClick = { linkHandler(it) }
            }
            screenList.add(BlockSignUpLayoutWidget(block))
        }

        // Shown only to authorized users of the DOCTOR_NEAR flavor. EnterPromoCodeData is a shared
        // object whose onClick is overwritten here, which is why onCleared resets it.
        if (!userAuthorizationService.isAnonymAuthorized() && flavorsProvider.getFlavor() == Flavor.DOCTOR_NEAR) {
            screenList.add(EnterPromoCodeItem(EnterPromoCodeData.apply {
                onClick = onPromoCodeClick
            }))
        }
        return screenList
    }

    /**
     * Chooses the greeting by the current hour. For example, hour 13 falls in 12..15, so the day
     * translation is used, followed by a comma, the medcard name and "!". The four ranges cover
     * every hour from 0 to 23.
     */
    internal fun greetingsForAnAuthorizedUser(): String {
        return when (LocalTime.now().hourOfDay) {
            in 0..4 -> "${translationsRepository.findTranslationInCache("my.orders.night")}, ${loadedMedcards?.name}!"
            in 5..11 -> "${translationsRepository.findTranslationInCache("my.orders.morning")}, ${loadedMedcards?.name}!"
            in 12..15 -> "${translationsRepository.findTranslationInCache("my.orders.day")}, ${loadedMedcards?.name}!"
            in 16..23 -> "${translationsRepository.findTranslationInCache("my.orders.evening")}, ${loadedMedcards?.name}!"
            else -> "Приветствую"
        }
    }

    /**
     * Uses the same hour ranges as the authorized greeting, without a name.
     */
    internal fun greetingsForNotAuthorizedUser(): String {
        return when (LocalTime.now().hourOfDay) {
            in 0..4 -> "${translationsRepository.findTranslationInCache("my.orders.night")}!"
            in 5..11 -> "${translationsRepository.findTranslationInCache("my.orders.morning")}!"
            in 12..15 -> "${translationsRepository.findTranslationInCache("my.orders.day")}!"
            in 16..23 -> "${translationsRepository.findTranslationInCache("my.orders.evening")}!"
            else -> "Приветствую"
        }
    }

    /**
     * Each story-read signal reloads all three sources, not only the stories.
     */
    private fun subscribeOnStoriesChanged() {
        launchRx {
            storiesRepository
                .storyReadSubject
                .compose(ioToMainComposer.observable())
                .subscribe { loadScreenData() }
        }
    }

    private fun subscribeOnNotificationsExistenceStatusChanged() {
        launchRx {
            notificationsService
                .onNotificationsExistenceChanged
                .compose(ioToMainComposer.observable())
                .subscribe {
                    _changeNotificationDotVisible.postValue(it)
                }
        }
    }

    /**
     * Compares the clicked id with each loaded story. On a match it tracks the stories metric and
     * posts the full list with the matching index, so the viewer can open at that story.
     */
    private fun onSelectStoriesCard(value: Int) {
        story.forEachIndexed { index, story ->
            if (story.id == value) {
                AnalyticalService.trackEvent(
                    eventName = MetricType.STORIES.value,
                    eventKey = story.id.toString(),
                    eventContent = ""
                )
                _screenEvent.postValue(
                    ScreenEvent.Stories(
                        story = this.story,
                        index = index
                    )
                )
            } else logD("onSelectStoriesCard", "The selected id=$value stories was not found in the list story")
        }
    }

    private fun linkHandler(card: CardPresModel) {
        if (card.link.startsWith("dr://")) {
            _screenEvent.postValue(ScreenEvent.Deeplink(card.link))
        } else {
            parseLink(card)
        }
    }

    private fun getLocation(): Coordinates {
        val coordinates = locationService.currentLocation
        // Falls back to fixed coordinates when the current location is unknown
        return if (coordinates != null) Coordinates(
            lat = coordinates.latitude,
            long = coordinates.longitude
        ) else Coordinates(lat = 55.75583, long = 37.61778)

    }

    /**
     * The substring checks run in order, so a link that contains both markers takes the first
     * branch. Any link matching neither is opened as a plain web view without headers.
     */
    private fun parseLink(card: CardPresModel) {
        when {
            card.link.contains("uteka") -> {
                AnalyticalService.trackEvent(MetricType.PILLS.value)
                // Sends the cached phone, the URL-encoded name and the email as headers. Latitude
                // and longitude are appended as query parameters.
                newHeaders = hashMapOf(
                    Pair("X-User-Phone", userPhone),
                    Pair("X-User-Name", URLEncoder.encode(userName, "UTF-8")),
                    Pair("X-User-Email", userEmail)
                )
                _screenEvent.postValue(
                    ScreenEvent.WebView(
                        card.title, "${card.link}?lat=${getLocation().lat}&lon=${getLocation().long}",
                        newHeaders
                    )
                )
            }
            card.link.contains("symptom") -> {
                AnalyticalService.trackEvent(MetricType.SYMPTOM_CHECKER.value)
                _screenEvent.postValue(ScreenEvent.Symptom(card.title, card.link))
            }
            else -> _screenEvent.postValue(ScreenEvent.WebView(card.title, card.link))
        }
    }

    /**
     * A code activation reloads the whole screen, as a story-read signal does.
     */
    private fun subscribeOnCodeActivated() {
        launchRx {
            activateCodeService
                .onCodeActivateSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    loadScreenData()
                }
        }
    }

    override fun onCleared() {
        // A newer sign-up screen may have set its own click already.
        if (EnterPromoCodeData.onClick === onPromoCodeClick) EnterPromoCodeData.onClick = {}
        super.onCleared()
    }
}
