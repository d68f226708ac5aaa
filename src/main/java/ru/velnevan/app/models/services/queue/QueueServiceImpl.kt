/*
 * Pushes each added queue model into one behavior subject, so a new subscriber first receives the
 * latest model and then every later one.
 */
package ru.velnevan.app.models.services.queue

import io.reactivex.subjects.BehaviorSubject
import ru.velnevan.app.models.data.queue.QueueModel

class QueueServiceImpl : QueueService {

    private var source: BehaviorSubject<QueueModel> = BehaviorSubject.create()

    override fun addQueue(queueModel: QueueModel) {
        source.onNext(queueModel)
    }

    override val queueSubject: BehaviorSubject<QueueModel>
        get() = source

}
