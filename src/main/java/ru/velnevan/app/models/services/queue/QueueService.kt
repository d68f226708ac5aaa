/*
 * Declares a service that publishes queue models to subscribers through a behavior subject.
 */
package ru.velnevan.app.models.services.queue

import io.reactivex.subjects.BehaviorSubject
import ru.velnevan.app.models.data.queue.QueueModel

interface QueueService {
    fun addQueue(queueModel: QueueModel)
    val queueSubject: BehaviorSubject<QueueModel>
}
