/*
 * Validates the fields set by the caller, then posts an update whose body copies the title and the
 * type's id, code and title. On a successful response it emits fileId on onFileEditedSubject. The
 * fields keep their values between calls until they are reassigned.
 */
package ru.velnevan.app.models.services.files

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostUserFilesUpdateIdRequestBody
import ru.velnevan.app.models.data.files.FileType

class EditFileServiceImpl : EditFileService, KoinComponent {

    private val docApi: DocApi = get<ApiProvider>().docApi

    /**
     * 0 means unset, and editFile rejects it.
     */
    override var fileId: Long = 0
    override var title: String = ""
    override var fileType: FileType? = null

    override val onFileEditedSubject = PublishSubject.create<Long>()

    override fun editFile(): Completable {

        // The checks run in order on each subscription, so only the first failing rule is
        // reported. For example, fileId 0 with a blank title reports the fileId error.
        val preRequestCompletable = Completable.create {
            when {
                fileId == 0L -> it.onError(EditFileService.Exception("fileId не задан"))
                title.isBlank() -> it.onError(EditFileService.Exception("Имя файла не должно быть пустым"))
                fileType == null -> it.onError(EditFileService.Exception("Не выбран тип файла"))
                else -> it.onComplete()
            }
        }

        // The request is built only after validation has passed
        return preRequestCompletable.andThen(
            Single.defer {
                // The fields are read here at subscription, not when editFile is called.
                docApi.postUserFilesUpdateId(
                    fileId = fileId,
                    body = PostUserFilesUpdateIdRequestBody(
                        title = title,
                        fileType = PostUserFilesUpdateIdRequestBody.FileType(
                            id = fileType!!.id,
                            code = fileType!!.code,
                            title = fileType!!.title
                        )
                    )
                )
            }.flatMapCompletable { response ->
                if (response.success == true) {
                    // fileId is read when the response arrives, so reassigning it during the
                    // request changes the emitted id.
                    onFileEditedSubject.onNext(fileId)
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }
        )
    }
}
