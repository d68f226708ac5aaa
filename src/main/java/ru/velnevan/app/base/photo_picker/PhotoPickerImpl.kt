/*
 * Lets the user choose a camera or gallery photo and hands it back as a file in the app's storage.
 * The host must call init with its activity and a container id, then forward activity results to
 * onActivityResult. pickPhoto stores the callback and shows a source popup. The chosen source
 * requests its permission and, when granted, launches either the camera app writing into a fresh
 * cache file or a gallery picker. onActivityResult passes the camera file on directly, or first
 * copies the gallery content into the cache directory; the activity is held weakly, so pickPhoto
 * and the launch helpers do nothing once it is gone.
 */
package ru.velnevan.app.base.photo_picker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import ru.velnevan.app.base.photo_picker.source_picker.PhotoSource
import ru.velnevan.app.base.photo_picker.source_picker.SelectPhotoSourcePopup
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.utils.FilesUtils
import ru.velnevan.app.utils.IntentUtils
import ru.velnevan.app.utils.getFileName
import ru.velnevan.app.utils.hideSoftwareKeyboard
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.util.UUID

class PhotoPickerImpl(
    private val androidPermissionsService: AndroidPermissionsService,
    private val fileRepository: FilesRepository
) : PhotoPicker {
    /**
     * Camera and gallery activity request codes reuse the permission code values; each is compared
     * only within its own channel, activity results in onActivityResult and permission results in
     * their own callbacks.
     */
    companion object {
        private const val REQUEST_CODE_TAKE_PHOTO_FROM_GALLERY = 10002
        private const val REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA = 10001

        private const val REQUEST_PERMISSION_CODE_CAMERA = 10001
        private const val REQUEST_PERMISSION_CODE_GALLERY = 10002
    }

    /**
     * Weak so the picker does not keep the activity alive; being lateinit, it must be set by init
     * before pickPhoto runs, or access throws.
     */
    private lateinit var mActivityRef: WeakReference<AppCompatActivity>
    /**
     * Assigned by startCameraApp just before the camera launches and read back when its result
     * arrives.
     */
    private var mCameraPhotoFile: File? = null

    /**
     * Replaced on every pickPhoto call, so only the latest caller receives a result.
     */
    private var mOnPhotoReadyCallback: ((file: File) -> Unit)? = null
    /**
     * Fragment container that receives the source popup; 0 until init runs.
     */
    private var mRootContainerId: Int = 0


    fun init(activity: AppCompatActivity, rootContainerId: Int) {
        mActivityRef = WeakReference(activity)
        mRootContainerId = rootContainerId
    }

    /**
     * Other request codes are ignored, and any result other than RESULT_OK invokes no callback.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA -> run {
                if (resultCode == Activity.RESULT_OK) {
                    // Null only if no camera launch has happened; the camera writes into this file
                    // through the FileProvider uri, so the file itself is passed on.
                    mCameraPhotoFile?.let {
                        mOnPhotoReadyCallback?.invoke(it)
                    }
                }
            }
            REQUEST_CODE_TAKE_PHOTO_FROM_GALLERY -> run {
                if (resultCode == Activity.RESULT_OK) {
                    // A null intent or uri still reaches the callback, since
                    // processPhotoFromGallery then returns File("").
                    mOnPhotoReadyCallback?.invoke(processPhotoFromGallery(data?.data))
                }
            }
        }
    }

    override fun pickPhoto(onPhotoReadyCallback: (file: File) -> Unit) {
        // Without a live activity the callback is not even stored.
        val activity = mActivityRef.get() ?: return
        mOnPhotoReadyCallback = onPhotoReadyCallback

        activity.hideSoftwareKeyboard {
            val popup = SelectPhotoSourcePopup()
            // Any selection, including values other than CAMERA and GALLERY, closes the popup, and
            // the permission request starts before hide runs.
            popup.onPhotoSourceSelected = { source ->
                when (source) {
                    PhotoSource.CAMERA -> {
                        androidPermissionsService
                            .requestPermissions(
                                REQUEST_PERMISSION_CODE_CAMERA,
                                { requestCode: Int, permissionGranted: Boolean ->
                                    if (requestCode == REQUEST_PERMISSION_CODE_CAMERA && permissionGranted) {
                                        startCameraApp()
                                    }
                                },
                                listOf(Manifest.permission.CAMERA)
                            )
                    }
                    PhotoSource.GALLERY -> {
                        androidPermissionsService
                            .requestPermissions(
                                REQUEST_PERMISSION_CODE_GALLERY,
                                { requestCode: Int, permissionGranted: Boolean ->
                                    if (requestCode == REQUEST_PERMISSION_CODE_GALLERY && permissionGranted) {
                                        startGalleryApp()
                                    }
                                },
                                listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                            )
                    }
                    else -> {
                    }
                }

                popup.hide()
            }

            openBottomSheetMenu(activity, popup)
        }
    }

    /**
     * Adds the popup as a fragment into mRootContainerId and puts the transaction on the back
     * stack, so Back removes it.
     */
    private fun openBottomSheetMenu(
        activity: AppCompatActivity,
        menu: Fragment
    ) {
        activity.supportFragmentManager
            .beginTransaction()
            .add(
                mRootContainerId,
                menu,
                null
            )
            .addToBackStack(null)
            .commit()
    }

    private fun startCameraApp() {
        val activity = mActivityRef.get() ?: return
        // The file exists before launch so the camera app can write into it through a content uri;
        // getUriForFile throws if the provider authority does not cover this cache path.
        mCameraPhotoFile = fileRepository.generateTmpFileInCache(getCameraPhotoFileName())
        val uri =
            FileProvider.getUriForFile(
                activity,
                FilesUtils.FILE_PROVIDER_AUTHORITY, mCameraPhotoFile!!
            )

        // Launch the image capture intent
        val intent = IntentUtils.takePictureIntent(uri)

        // Ensure that there's a camera activity to handle the intent
        intent.resolveActivity(activity.packageManager)?.also {
            // If no activity resolves the intent, nothing launches and no result or callback
            // follows.
            activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA)
        }
    }

    /**
     * A random UUID name, so each capture gets its own file in the cache.
     */
    private fun getCameraPhotoFileName(): String {
        return "${UUID.randomUUID()}.jpg"
    }

    /**
     * No copying happens here; that waits for the result in onActivityResult.
     */
    private fun startGalleryApp() {
        mActivityRef.get()
            ?.startActivityForResult(
                IntentUtils.pickPhotoIntent(),
                REQUEST_CODE_TAKE_PHOTO_FROM_GALLERY
            )
    }

    /**
     * Copies the picked content into the cache directory and returns the copy; a missing activity,
     * a null uri or a descriptor that cannot be opened yields File("").
     */
    private fun processPhotoFromGallery(selectedImage: Uri?): File {
        val activity = mActivityRef.get() ?: return File("")
        selectedImage?.let {
            // Display name from the content provider, possibly null; cacheFileFor reduces it to a
            // single name.
            val fileName = it.getFileName(activity)
            val parcelFileDescriptor: ParcelFileDescriptor? = try {
                activity.contentResolver.openFileDescriptor(it, "r", null)
            } catch (e: FileNotFoundException) {
                null
            } catch (e: SecurityException) {
                null
            }
            // use closes the descriptor after the copy, also when the return inside the block
            // leaves it.
            parcelFileDescriptor?.use {
                val inputStream = FileInputStream(it.fileDescriptor)
                // cacheFileFor may throw FileNotFoundException, which is not caught here and so
                // propagates out of onActivityResult.
                val destFile = cacheFileFor(activity.cacheDir, fileName)
                val destStream: OutputStream = FileOutputStream(destFile)
                destStream.use { output -> inputStream.copyTo(output) }
                return destFile
            }
            return File("")
        }
        return File("")
    }

    /**
     * Keeps only the last path segment of the name and requires the canonical result to lie inside
     * cacheDir. For "a/../b.jpg" the name is "b.jpg" and the check passes. For ".." the file
     * resolves to cacheDir's parent and throws. A null or empty name resolves to cacheDir itself,
     * which lacks the trailing separator in basePath, so it also throws.
     */
    private fun cacheFileFor(cacheDir: File, fileName: String?): File {
        val destFile = File(cacheDir, File(fileName ?: "").name)
        // The trailing separator makes a sibling directory such as "cache2" fail the prefix test.
        val basePath = cacheDir.canonicalPath + File.separator
        if (!destFile.canonicalPath.startsWith(basePath)) {
            throw FileNotFoundException(destFile.path)
        }
        return destFile
    }
}
