/*
 * Lets the user pick an image from the gallery after asking for storage read permission. It then
 * copies the chosen content into a cache file with the same name and passes that copy to the
 * stored callback. The flow runs pickPhoto, then the permission callback, then startGalleryApp,
 * then the host's onActivityResult, then processPhotoFromGallery. init must come first because the
 * activity reference is lateinit.
 */
package ru.velnevan.app.base.photo_picker.gallery

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.utils.IntentUtils
import ru.velnevan.app.utils.getFileName

class GalleryPhotoPickerImpl : GalleryPhotoPicker, KoinComponent {

    companion object {
        private const val REQUEST_PERMISSION_CODE_GALLERY = 1002
        private const val REQUEST_CODE_TAKE_PHOTO_FROM_GALLERY = 10002
    }

    private var mOnPhotoReadyCallback: ((File) -> Unit)? = null
    private lateinit var mActivityRef: WeakReference<AppCompatActivity>

    private val androidPermissionsService: AndroidPermissionsService by inject()

    fun init(activity: AppCompatActivity) {
        mActivityRef = WeakReference(activity)
    }

    /**
     * data?.data is the picked content URI. A null URI still reaches the callback, as File("")
     * from processPhotoFromGallery.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_TAKE_PHOTO_FROM_GALLERY && resultCode == RESULT_OK) {
            mOnPhotoReadyCallback?.invoke(processPhotoFromGallery(data?.data))
        }
    }


    override fun pickPhoto(onPhotoReadyCallback: (File) -> Unit) {
        // Replaces any earlier callback; a denied permission means it is never called.
        mOnPhotoReadyCallback = onPhotoReadyCallback

        androidPermissionsService.requestPermissions(
            REQUEST_PERMISSION_CODE_GALLERY,
            { requestCode, isSuccess ->

                if (requestCode == REQUEST_PERMISSION_CODE_GALLERY && isSuccess) {
                    startGalleryApp()
                }
            },
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE))
    }


    private fun startGalleryApp() {
        // Does nothing if the activity has already been collected.
        mActivityRef.get()?.let { activity ->

            val pickPhoto = IntentUtils.pickPhotoIntent()
            activity.startActivityForResult(pickPhoto, REQUEST_CODE_TAKE_PHOTO_FROM_GALLERY)
        }
    }

    /**
     * Any failure (no activity, null URI, a name outside the cache, an unopenable URI) gives
     * File("") instead of throwing. IO errors during the copy still propagate.
     */
    private fun processPhotoFromGallery(selectedImage: Uri?): File {

        val activity = mActivityRef.get() ?: return File("")

        return selectedImage?.let {
            val fileName = selectedImage.getFileName(activity)
            val file = File(activity.cacheDir, fileName)
            // Compares canonical paths so only names that land directly in the cache pass. For
            // example, "../x.jpg" resolves to the cache's parent and "a/b.jpg" to cache/a, and
            // both are rejected.
            if (file.canonicalFile.parentFile != activity.cacheDir.canonicalFile) {
                return File("")
            }

            // Either exception, or a null descriptor, ends in File("").
            val parcelFileDescriptor = try {
                activity.contentResolver.openFileDescriptor(selectedImage, "r", null)
            } catch (e: FileNotFoundException) {
                null
            } catch (e: SecurityException) {
                null
            } ?: return File("")

            // use closes the descriptor and both streams even if copyTo throws. FileOutputStream
            // overwrites an existing cache file with the same name.
            parcelFileDescriptor.use { descriptor ->
                FileInputStream(descriptor.fileDescriptor).use { inputStream ->
                    FileOutputStream(file).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
            }

            // The cache copy, not the original content, goes to the callback.
            file
        } ?: return File("")
    }
}
