package ru.velnevan.app.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.mvvm.SingleLiveEvent
import ru.velnevan.app.models.data.notifications.Notification
import ru.velnevan.app.models.data.notifications.repository.NotificationsRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.utils.logErrorAndRetry

class ViewModel(
    private val notificationsRepository: NotificationsRepository,
    private val notificationsToPresModelMapper: NotificationsToPresModelMapper,
    private val translationsRepository: TranslationsRepository,
    private val notificationsService: NotificationsService,
    private val userAuthorizationService: UserAuthorizationService,
    private val loginByPhoneService: LoginByPhoneService
) : RxViewModel() {

    private val _screenState: MutableLiveData<ScreenState> = MutableLiveData(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvents = SingleLiveEvent<ScreenEvent>()
    val screenEvents = _screenEvents.asLiveData()

    init {
        // Anonymous users see a sign-in prompt instead of a request; the list loads once phone
        // login completes.
        if (userAuthorizationService.isAnonymAuthorized()) {
            subscribeOnAuthorizationComplete()
            val title = translationsRepository.findTranslationInCache("authorize.suggest.notifications.text")
            _screenState.value = ScreenState.AuthorizationRequired(title)
        } else {
            loadNotifications()
        }
    }

    fun onBackClicked() {
        _screenEvents.value = ScreenEvent.NavigateUp
    }

    private fun loadNotifications() = launchRx {
        // Single.just evaluates its argument at once, so the cache is read when this chain is
        // built, not when it is subscribed.
        val cacheNotificationsSingle = Single
            .just(notificationsRepository.getFromCache())

        cacheNotificationsSingle
            .flatMap { cachedNotifications ->
                notificationsRepository.loadNotificationsFromServer()
                    .doOnSuccess { loadedNotifications: List<Notification> ->
                        val notificationsToMarkAsRead = loadedNotifications.filter { !it.isRead }
                        // Runs before the list is shown; the displayed items still keep the unread
                        // flags they arrived with.
                        markNotificationsAsRead(notificationsToMarkAsRead)
                    }
                    .onErrorReturn { emptyList() }
                    .map { loadedNotifications: List<Notification> ->
                        when {
                            // Server failures were turned into an empty list above, so both an
                            // error and an empty reply fall back to the cached list.
                            loadedNotifications.isEmpty() -> cachedNotifications
                            else -> loadedNotifications
                        }
                    }
            }.map { notifications ->
                when {
                    // Empty appears only when the server gave nothing and the cache is empty too.
                    notifications.isEmpty() -> ScreenState.Empty
                    else -> ScreenState.Content(
                        notificationsToPresModelMapper.map(
                            notifications
                        )
                    )
                }
            }
            .logErrorAndRetry()
            .compose(ioToMainComposer.single())
            .doOnSubscribe { _screenState.value = ScreenState.Loading }
            .subscribe(
                { _screenState.value = it },
                {}
            )
    }

    private fun markNotificationsAsRead(notifications: List<Notification>) {
        // No unread items means no request at all.
        if (notifications.isEmpty()) {
            return
        }
        launchRx {
            Single
                .just(notifications.map { it.id })
                .flatMapCompletable { notificationsIds -> notificationsService.markNotificationsAsRead(notificationsIds) }
                .compose(ioToMainComposer.completable())
                .subscribe(
                    {},
                    {}
                )
        }
    }

    private fun subscribeOnAuthorizationComplete() = launchRx {
        loginByPhoneService.onAuthorizationCompleteSubject
            .compose(ioToMainComposer.observable())
            .subscribe {
                // Every completion event starts a fresh load, which resets the state to Loading
                // first.
                loadNotifications()
            }
    }
}
