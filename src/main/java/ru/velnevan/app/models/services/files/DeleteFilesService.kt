/*
 * Deletes a file by id and publishes the ids of deleted files.
 */
package ru.velnevan.app.models.services.files

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

interface DeleteFilesService {

    fun delete(id: Long): Completable

    val onFileDeletedSubject: PublishSubject<Long>
}
