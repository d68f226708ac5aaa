/*
 * Gets a photo from a camera app after asking for the camera permission. The camera writes into a
 * file in the cache, shared through a FileProvider, and the stored callback gets that file when
 * the result arrives. The picker keeps state between calls: the activity, the callback and the
 * target file. init must run before pickPhoto, and the host activity must forward its results to
 * onActivityResult.
 */
package ru.velnevan.app.base.photo_picker.camera

import android.Manifest
import android.app.Activity.RESULT_OK
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File
import java.lang.ref.WeakReference
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.utils.FilesUtils
import ru.velnevan.app.utils.IntentUtils

class CameraPhotoPickerImpl : CameraPhotoPicker, KoinComponent {

    companion object {
        private const val CAMERA_PHOTO_TEMP_FILE_NAME = "cameraPhoto.jpg"
        private const val REQUEST_PERMISSION_CODE_CAMERA = 10001
        private const val REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA = 10001
    }

    /**
     * Weak so the picker does not keep the activity alive; once it is collected, startCameraApp
     * silently does nothing.
     */
    private lateinit var mActivityRef: WeakReference<AppCompatActivity>
    private var mOnPhotoReadyCallback: ((File) -> Unit)? = null
    /**
     * Set only in startCameraApp and read in onActivityResult, so a matching result must come
     * after a launch.
     */
    private lateinit var mCameraPhotoFile: File

    private val fileRepository: FilesRepository by inject()
    private val androidPermissionsService: AndroidPermissionsService by inject()

    fun init(activity: AppCompatActivity) {
        mActivityRef = WeakReference(activity)
    }

    /**
     * Any other request code, or a cancelled result, is ignored. On success the callback gets the
     * file the camera wrote into, not data from the intent.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode == REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA && resultCode == RESULT_OK) {
            mOnPhotoReadyCallback?.invoke(mCameraPhotoFile)
        }
    }


    override fun pickPhoto(onPhotoReadyCallback: (File) -> Unit) {
        // Stored before the permission request and replaces any earlier callback; if permission is
        // denied it is never invoked.
        mOnPhotoReadyCallback = onPhotoReadyCallback

        androidPermissionsService.requestPermissions(
            REQUEST_PERMISSION_CODE_CAMERA,
            { requestCode, isSuccess ->

                if (requestCode == REQUEST_PERMISSION_CODE_CAMERA && isSuccess) {
                    startCameraApp()
                }
            },
            listOf(Manifest.permission.CAMERA))
    }


    private fun startCameraApp() {

        // If the activity is gone, no temp file is created and nothing is launched.
        mActivityRef.get()?.let { activity ->
            mCameraPhotoFile = fileRepository.generateTmpFileInCache(CAMERA_PHOTO_TEMP_FILE_NAME)
            // A content URI lets the camera app write into this app's private cache; the authority
            // must match a provider declared in the manifest.
            val photoUri = FileProvider.getUriForFile(activity, FilesUtils.FILE_PROVIDER_AUTHORITY, mCameraPhotoFile)
            val takePictureIntent = IntentUtils.takePictureIntent(photoUri)

            // resolveActivity returns null when no app can take pictures; then nothing starts and
            // the callback is never called.
            takePictureIntent.resolveActivity(activity.packageManager)
                ?.let {
                    activity.startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA)
                }
        }


    }
}
