/*
 * Declares the contract for keeping user files on the device and fetching file metadata and types
 * from the server, with results delivered as RxJava Single and Completable. It also covers an
 * in-memory basket of FileModel entries with one selected entry. Saving the basket uploads its
 * files, and the subject returned by getOnFilesUploadedSubject signals when an upload has
 * completed.
 */
package ru.velnevan.app.models.data.files.repository

import android.net.Uri
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.io.File
import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.data.files.FileModel
import ru.velnevan.app.models.data.files.FileType

interface FilesRepository {
    fun saveFileInInternalStorage(uri: Uri): File
    fun saveFileInInternalStorage(file: File): File
    fun getFileFromInternalStorage(fileName: String): File?
    fun deleteFileInInternalStorage(fileName: String)

    /**
     * A null fileName leaves the choice of name to the implementation.
     */
    fun generateTmpFileInCache(fileName: String? = null): File
    fun saveFileInCache(fileUri: Uri, fileName: String? = null): File

    fun loadFilesFromServer(): Single<List<FileMetadata>>
    fun loadFileFromServer(fileId: Long): Single<FileMetadata>
    fun loadFileTypesFromServer(): Single<List<FileType>>

    fun getSelectedBasketFile(): FileModel?
    fun selectFile(file: FileModel)
    fun getBasketFiles(): List<FileModel>
    fun addBasketFiles(files: List<FileModel>)
    fun removeBasketFiles(files: List<FileModel>)
    fun clearBasket()
    fun saveBasketFiles(): Completable
    fun getOnFilesUploadedSubject(): PublishSubject<Unit>
}
