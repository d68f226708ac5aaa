/*
 * Implements FilesRepository on top of DocApi and an Android Context. Local copies of files go
 * into a "files" folder under filesDir, and temporary copies go to files created by FilesUtils.
 * Each server call unwraps a response envelope, passing on its data only when success is set and
 * data is non-null. The basket is an ordered set held in this instance, along with a selected
 * entry. saveBasketFiles sends every basket entry in a single request and, on success, emits Unit
 * on the uploaded subject.
 */
package ru.velnevan.app.models.data.files.repository

import android.content.Context
import android.net.Uri
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.io.File
import org.joda.time.LocalDate
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostUserFilesCreateRequestBody
import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.data.files.FileModel
import ru.velnevan.app.models.data.files.FileType
import ru.velnevan.app.utils.FilesUtils
import ru.velnevan.app.utils.getFileName
import kotlin.random.Random

class FilesRepositoryImpl(
    private val docApi: DocApi,
    private val context: Context
) : FilesRepository {

    override fun saveFileInInternalStorage(uri: Uri): File {
        // The display name is cut to its last path segment, so "a/b.pdf" becomes "b.pdf". Empty,
        // "." and ".." names are rejected so the file stays inside the folder, and those fall back
        // to "files".
        val fileName = uri.getFileName(context)
            ?.let { File(it).name }
            ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            ?: "files"
        val folder = File(context.filesDir, "files")
        folder.mkdirs()
        val file = File(folder, fileName)
        // A file already stored under the same name is replaced. If the resolver or the stream is
        // null, the file returned is empty.
        if (file.exists()) file.delete()
        file.createNewFile()
        file.outputStream().use { fileOut ->
            context.contentResolver?.openInputStream(uri)?.use { it.copyTo(fileOut) }
        }
        return file
    }

    override fun saveFileInInternalStorage(file: File): File {
        val folder = File(context.filesDir, "files")
        folder.mkdirs()
        val newFile = File(folder, file.name)
        // If the source already is the target, the method returns before the delete below, which
        // would otherwise destroy the source.
        if (newFile.canonicalFile == file.canonicalFile) return newFile
        if (newFile.exists()) newFile.delete()
        newFile.createNewFile()
        file.copyTo(newFile, overwrite = true)
        return newFile
    }

    override fun getFileFromInternalStorage(fileName: String): File? {
        val folder = File(context.filesDir, "files")
        folder.mkdirs()
        val file = File(folder, fileName)
        // Names containing separators or ".." resolve outside the folder, so "../x" or "sub/x"
        // yield null. deleteFileInInternalStorage depends on this check to limit what it can
        // delete.
        if (file.canonicalFile.parentFile != folder.canonicalFile) return null
        return if (!file.exists()) null
        else file
    }

    override fun deleteFileInInternalStorage(fileName: String) {
        getFileFromInternalStorage(fileName)?.delete()
    }

    override fun generateTmpFileInCache(fileName: String?): File {
        return FilesUtils.createTempFileInCache(context, fileName)
    }

    override fun saveFileInCache(fileUri: Uri, fileName: String?): File {
        // Whatever the helper returns is recreated empty, then filled from the URI stream. If no
        // stream opens, the file stays empty.
        val file = FilesUtils.createTempFileInCache(context, fileName)
        if (file.exists()) file.delete()
        file.createNewFile()
        file.outputStream().use { fileOut ->
            context.contentResolver?.openInputStream(fileUri)?.use { it.copyTo(fileOut) }
        }
        return file
    }

    override fun loadFilesFromServer(): Single<List<FileMetadata>> {
        return docApi.getUserFiles()
            .flatMap {
                // A false success or a null data field becomes an error with the message "Request
                // failed". The two loaders below follow the same rule.
                if (it.success && it.data != null) {
                    Single.just(it.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }

    override fun loadFileFromServer(fileId: Long): Single<FileMetadata> {
        return docApi.getUserFilesId(fileId)
            .flatMap {
                if (it.success && it.data != null) {
                    Single.just(it.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }

    override fun loadFileTypesFromServer(): Single<List<FileType>> {
        return docApi.getUserFilesTypes()
            .flatMap {
                if (it.success && it.data != null) {
                    Single.just(it.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }

    private fun mockFileMetadata() = FileMetadata(
        id = Random.nextLong(99999),
        title = "FILE ${Random.nextInt(100)}${getFileExtension()[Random.nextInt(getFileExtension().size)]}",
        size = Random.nextLong(999),
        mime = "image/jpeg",
        uploadedAt = LocalDate.now().minusDays(Random.nextInt(100)),
        url = getImageUrls()[Random.nextInt(getImageUrls().size)],
        type = FileType(1L, "other", "Прочее")
    )

    private fun getFileTypes() = listOf(
        "Анализы",
        "Заключение врача",
        "Рекомендации",
        "Прочее"
    )

    private fun getFileExtension() = listOf(
        ".png",
        ".jpg",
        ".jpeg",
        ".bmp",
        ".gif",
        ".pdf",
        ".doc",
        ".docx"
    )

    private fun getImageUrls() = listOf(
        "https://img1.fonwall.ru/o/ok/forest-trees-fog-tldu.jpg",
        "https://img2.fonwall.ru/o/tw/osen-les-vodopad-jsni.jpg",
        "https://img1.fonwall.ru/o/co/kotenok-belyy-korzina.jpg",
        "https://img1.fonwall.ru/o/cw/motorcycle-orange-bmw-r80-superbike.jpeg",
        "https://img1.fonwall.ru/o/hq/animals-dog-siberan-husky.jpeg",
        ""
    )

    override fun getSelectedBasketFile(): FileModel? {
        // With nothing selected, the earliest added entry is used. For example, after adding [A,
        // B] with no selection, A is returned.
        return selectedBasketFile ?: basketFiles.firstOrNull()
    }

    override fun selectFile(file: FileModel) {
        // Files not in the basket are ignored, so the selection always points into the basket.
        if (file in basketFiles) {
            selectedBasketFile = file
        }
    }

    override fun getBasketFiles(): List<FileModel> {
        return basketFiles.toList()
    }

    override fun addBasketFiles(files: List<FileModel>) {
        // Because the basket is a set, entries equal to existing ones are dropped.
        basketFiles.addAll(files)
    }

    override fun removeBasketFiles(files: List<FileModel>) {
        basketFiles.removeAll(files)
        // If the selected entry was removed, or none was selected, selection falls to the first
        // remaining entry, or null when the basket is empty.
        if (selectedBasketFile !in basketFiles) {
            selectedBasketFile = basketFiles.firstOrNull()
        }
    }

    override fun clearBasket() {
        basketFiles.clear()
        selectedBasketFile = null
    }

    override fun saveBasketFiles(): Completable {
        // map runs immediately, so the request captures the basket as it is at call time, not at
        // subscription.
        val requestFiles =
            basketFiles.map {
                PostUserFilesCreateRequestBody.FileInfo(
                    name = it.name,
                    typeId = it.type.id,
                    file = it.file,
                    mimeType = it.mimeType,
                    fileName = it.file.name
                )
            }
        return docApi.postUserFilesCreate(PostUserFilesCreateRequestBody(requestFiles))
            .flatMapCompletable {
                if (it.success) {
                    // Subscribers are notified before the Completable finishes. The basket itself
                    // is left unchanged.
                    onFilesUploadedSubject.onNext(Unit)
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }
    }

    override fun getOnFilesUploadedSubject() = onFilesUploadedSubject
    /**
     * Being a PublishSubject, it delivers only uploads that finish after a subscriber attaches.
     */
    private val onFilesUploadedSubject = PublishSubject.create<Unit>()

    /**
     * mutableSetOf keeps insertion order, which getSelectedBasketFile and removeBasketFiles rely
     * on for their first-entry fallback.
     */
    private val basketFiles = mutableSetOf<FileModel>()
    private var selectedBasketFile: FileModel? = null
}
