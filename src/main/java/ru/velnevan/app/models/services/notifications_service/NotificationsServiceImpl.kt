package ru.velnevan.app.models.services.notifications_service

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostUserNotificationsRequestBody
import ru.velnevan.app.models.data.notifications.repository.NotificationsRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.disposeIfNotNull
import ru.velnevan.app.utils.logErrorAndRetry

class NotificationsServiceImpl(
    private val docApi: DocApi,
    private val composer: Composer,
) : NotificationsService, KoinComponent {

    /**
     * This is null until the first ON_START, and checkForNewNotifications does nothing while it is
     * null.
     */
    private var compositeDisposable: CompositeDisposable? = null

    private val notificationsRepository: NotificationsRepository by inject()
    private val userAuthorizationService: UserAuthorizationService by inject()

    override val onNotificationsExistenceChanged: PublishSubject<Boolean>
        = PublishSubject.create()
    override val onAssistantExistenceChanged: PublishSubject<Boolean> = PublishSubject.create()

    private var hasNotifications: Boolean = false

    override val lifecycleNotificationsServiceObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                // It is replaced on every start, so checks made after a stop go into a new
                // container.
                compositeDisposable = CompositeDisposable()
                if (userAuthorizationService.isAuthorized()) {
                    checkForNewNotifications()
                } else {
                    stopCheckForNewNotifications()
                }
            }

            Lifecycle.Event.ON_STOP -> stopCheckForNewNotifications()
            else -> {}
        }
    }

    override fun hasNewNotifications(): Boolean = hasNotifications

    override fun markNotificationsAsRead(ids: List<Long>): Completable =
        docApi.postUserNotifications(PostUserNotificationsRequestBody(ids))
            .flatMapCompletable {
                if (it.success) {
                    // Marking any ids clears the flag for all, even if other unread ones remain,
                    // until the next check.
                    hasNotifications = false
                    onNotificationsExistenceChanged.onNext(hasNotifications)
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }

    override fun stopCheckForNewNotifications() {
        compositeDisposable.disposeIfNotNull()
    }

    override fun checkForNewNotifications() {
        // Runs one load per call, not a repeating poll. On failure, hasNotifications keeps its
        // previous value.
        compositeDisposable?.add(
            notificationsRepository.loadNotificationsFromServer()
                .map { it.any { !it.isRead } }
                .logErrorAndRetry()
                .compose(composer.single())
                .subscribe({
                    hasNotifications = it
                    onNotificationsExistenceChanged.onNext(hasNotifications)
                }, {

                })
        )
    }
}
