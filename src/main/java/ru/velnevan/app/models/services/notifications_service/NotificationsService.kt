package ru.velnevan.app.models.services.notifications_service

import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

interface NotificationsService {

    val onNotificationsExistenceChanged: PublishSubject<Boolean>
    val onAssistantExistenceChanged: PublishSubject<Boolean>

    /**
     * Register this with a lifecycle so that checks follow ON_START and ON_STOP.
     */
    val lifecycleNotificationsServiceObserver: LifecycleEventObserver

    /**
     * Returns the cached result of the last check or mark-as-read, without a new request.
     */
    fun hasNewNotifications(): Boolean

    fun markNotificationsAsRead(ids: List<Long>): Completable

    fun stopCheckForNewNotifications()

    fun checkForNewNotifications()
}
