/*
 * Polls the user's future and current orders while the observed lifecycle is started and the user
 * is authorized, and publishes status changes per appointment. On start, the lifecycle observer
 * creates a fresh disposable container and clears the cached statuses, then either starts the
 * polling chain or stops; on stop it disposes and resets. The first successful poll only fills the
 * status map, since isInit stays false until that poll finishes. Later polls emit (id, status) for
 * new or changed entries and (id, null) for ones that vanished.
 */
package ru.velnevan.app.models.services.appointment_handler

import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.disposeIfNotNull

class AppointmentObserverServiceImpl(
    private val docApi: DocApi,
    private val composer: Composer
) : AppointmentObserverService, KoinComponent {

    companion object {
        private const val PARAM_FUTURE_AND_CURRENT = "futureAndCurrent"
        private const val LOG_TAG = "AppointmentObserver"
        private const val CHECK_STATE_PERIOD = 10L
    }

    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Last known status per appointment id; each poll's result is compared against it, and ids
     * that drop out of the result are pruned.
     */
    private val status = HashMap<Long, ConsultationStatus>()
    /**
     * Stays false until the first poll has filled status, so appointments already present at start
     * produce no events.
     */
    private var isInit = false
    private val userAuthorizationService by inject<UserAuthorizationService>()

    override val onChangeAppointmentStateSubject: PublishSubject<Pair<Long, ConsultationStatus?>> =
        PublishSubject.create()

    override val lifecycleAppointmentObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_START) {
            // A new container on each start, because startAppointmentsObserver only adds to
            // whatever compositeDisposable holds, and with a null one the subscription would be
            // dropped.
            compositeDisposable = CompositeDisposable()
            status.clear()
            if (userAuthorizationService.isAuthorized()) {
                startAppointmentsObserver()
            } else {
                stopObserve()
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            stopObserve()
        }
    }

    override fun stopObserve() {
        compositeDisposable.disposeIfNotNull()
        status.clear()
        // Resetting isInit makes the next start fill the map silently again.
        isInit = false
    }

    private fun startAppointmentsObserver() {
        Log.d(LOG_TAG, "Start appointments observer")
        compositeDisposable?.add(
            docApi.getUserOrders(PARAM_FUTURE_AND_CURRENT)
                .flatMap {
                    // A response counts only when success is set and data is present; anything
                    // else becomes an error for retryWhen.
                    if (it.success && it.data != null) {
                        Single.just(it.data)
                    } else {
                        // The retryWhen below handles this error and resubscribes after two
                        // seconds, while each successful result is followed by a new request ten
                        // seconds later.
                        Single.error(Throwable("Request failed"))
                    }
                }
                .compose(composer.single())
                .repeatWhen { it.delay(CHECK_STATE_PERIOD, TimeUnit.SECONDS) }
                .retryWhen { errors -> errors.flatMap { Flowable.just(it) }.delay(2, TimeUnit.SECONDS) }
                .subscribe { appointments ->
                    Log.d(LOG_TAG, "Check appointments status")
                    // Проверяем все полученные приемы
                    appointments.forEach { consult ->
                        if (status.containsKey(consult.id)) {
                            // Если статус отличается от сохраненного
                            if (status[consult.id] != consult.status) {
                                Log.d(
                                    LOG_TAG,
                                    "Consultation status was changed: id=${consult.id} ${status[consult.id]}" +
                                            " -> ${consult.status}"
                                )
                                // Updated after the log line, so the log shows both the old and
                                // the new status.
                                status[consult.id] = consult.status
                                if (isInit) {
                                    onChangeAppointmentStateSubject.onNext(Pair(consult.id, consult.status))
                                }
                            }
                        } else {
                            // Новый прием
                            status[consult.id] = consult.status
                            if (isInit) {
                                onChangeAppointmentStateSubject.onNext(Pair(consult.id, consult.status))
                            }
                        }
                    }
                    // Проверяем все приемы, записанные в карту изменения статуса
                    status.filterNot { map -> appointments.map { it.id }.contains(map.key) }
                        // Если прием пропал из списка
                        .apply {
                            // Worked example: status {1:A, 2:B} and response [1:C, 3:D] emit (1,
                            // C), (3, D), then (2, null) here, leaving status {1:C, 3:D}.
                            if (isInit) {
                                forEach { map -> onChangeAppointmentStateSubject.onNext(Pair(map.key, null)) }
                            }
                        }
                        // Удаляем из списка приемов, которые хранятся в map
                        .forEach { status.remove(it.key) }
                    // Обозначаем, что обсервер проинициализирован
                    isInit = true
                }
        )
    }
}
