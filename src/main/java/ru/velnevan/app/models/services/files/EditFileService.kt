/*
 * Edits a file's title and type. Callers set fileId, title and fileType before calling editFile,
 * and the ids of edited files are published.
 */
package ru.velnevan.app.models.services.files

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.files.FileType

interface EditFileService {

    fun editFile(): Completable

    var fileId: Long
    var title: String
    var fileType: FileType?

    val onFileEditedSubject: PublishSubject<Long>

    class Exception(message: String) : Throwable(message)
}
