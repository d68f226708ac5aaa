/*
 * Sends the delete request for an id. When the response reports success, it emits that id on
 * onFileDeletedSubject and then completes.
 */
package ru.velnevan.app.models.services.files

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.api.doc.DocApi

class DeleteFilesServiceImpl : DeleteFilesService, KoinComponent {

    private val docApi: DocApi = get<ApiProvider>().docApi

    /**
     * A PublishSubject delivers only to current subscribers, so ids emitted before someone
     * subscribes are lost.
     */
    override val onFileDeletedSubject = PublishSubject.create<Long>()

    override fun delete(id: Long): Completable {
        return docApi.deleteUserFilesDeleteId(id).flatMapCompletable { response ->
            if (response.success == true) {
                onFileDeletedSubject.onNext(id)
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
    }
}
