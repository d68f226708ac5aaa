package ru.velnevan.app.base.files

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.lang.ref.WeakReference
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.utils.FilesUtils
import ru.velnevan.app.utils.IntentUtils
import ru.velnevan.app.utils.copyToFile
import ru.velnevan.app.utils.getFileName

/**
 * Класс для работы отправки файлов и фото из приложения
 */
class FilePickerImpl: FilePicker, KoinComponent {

    private val androidPermissionsService: AndroidPermissionsService by inject()

    /**
     * Only the latest callback is kept; a second pickPhoto call replaces the first.
     */
    private var mOnPhotoReadyCallback: ((file: File) -> Unit)? = null
    /**
     * init must run before the permission result arrives, or the lateinit access throws. The weak
     * reference does not keep the activity alive.
     */
    private lateinit var mActivityRef: WeakReference<AppCompatActivity>

    companion object {
        private const val REQUEST_CODE_TAKE_PHOTO_FROM_GALLERY = 10003
        private const val REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 1003
    }

    fun init(activity: AppCompatActivity) {
        mActivityRef = WeakReference(activity)
    }

    /**
     * Метод для обработки результата из приложений на загрузку файлов
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes are ignored, so the host can forward every result here.
        if (requestCode == REQUEST_CODE_TAKE_PHOTO_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled or empty result never invokes the callback.
                data?.data?.also { uri ->
                    mOnPhotoReadyCallback?.invoke(
                        processPhotoFromGallery(uri)
                    )
                }
            }
        }
    }


    override fun pickPhoto(onPhotoReadyCallback: (file: File) -> Unit) {
        mOnPhotoReadyCallback = onPhotoReadyCallback
        androidPermissionsService.requestPermissions(
            REQUEST_PERMISSION_READ_EXTERNAL_STORAGE,
            { id, grantResults ->
                if (id == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE && grantResults) {
                    startGalleryApp()
                }
            },
            permissions = listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        )
    }

    /**
     * Метод запускает приложение по работе c фото из галереи
     */
    private fun startGalleryApp() {
        mActivityRef.get()?.startActivityForResult(IntentUtils.pickFileIntent(), REQUEST_CODE_TAKE_PHOTO_FROM_GALLERY)
    }

    /**
     * Обработчик для фото из галереи.
     * Создает файл в папке приложения, копирует в это файл полученное фото,
     * возвращает созданный файл
     *
     * @return файл с фото из галереи
     */
    private fun processPhotoFromGallery(selectedFileUri: Uri): File {
        // The callback still runs in this case.
        val activity = mActivityRef.get() ?: return File("") // Если нет activity то вернем пустой файл

        // Only the last path segment of the reported name is kept, e.g. "a/b.jpg" becomes "b.jpg".
        val fileName = File(selectedFileUri.getFileName(activity)).name
        val outputFile = FilesUtils.createFileInInternalStorageWithName(
            activity, fileName
        )
        // If no stream can be opened, the file is returned without copying.
        activity.contentResolver.openInputStream(selectedFileUri)?.use { it.copyToFile(outputFile) }

        return outputFile
    }
}
