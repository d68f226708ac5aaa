/*
 * Downloads the body returned for a URL into a named file in internal storage and reports the
 * result through a callback. Work is tracked in a CompositeDisposable that follows the lifecycle
 * the observer is attached to. It is created at ON_CREATE and disposed at ON_DESTROY, so
 * downloadFile must be called between those events. getDownloadedFile looks up an earlier download
 * by name.
 */
package ru.velnevan.app.models.services.download_file

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.FilesUtils

internal class DownloadFileServiceImpl (
    private val context: Context,
) : DownloadFileService, KoinComponent {

    /**
     * Reading this before ON_CREATE throws UninitializedPropertyAccessException.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    private val composer: Composer by inject()
    private val docApi: DocApi = get<ApiProvider>().docApi

    override val lifecycleDownloadFileServiceObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_CREATE) {
            compositeDisposable = CompositeDisposable()
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // Disposing cancels pending downloads, so their callbacks never run. Until a fresh
            // ON_CREATE, any later add disposes the new download at once.
            compositeDisposable.dispose()
        }
    }

    override fun getDownloadedFile(fileName: String): File? {
        val file = File(FilesUtils.createInternalStorageFilesDirectory(context), fileName)
        // Returns null, not a File for a missing path, when no download with this name exists.
        return if (!file.exists()) null else file
    }

    override fun downloadFile(url: String, fileName: String, completeCallback: (File?) -> Unit) {
        compositeDisposable.add(
            docApi
                .getFile(url)
                .flatMapSingle { body ->
                    Single.create<File> { emitter ->
                        try {
                            val file = FilesUtils.createFileInInternalStorageWithName(context, fileName)
                            FileOutputStream(file).use { writeResponseBodyToFile(body, it) }
                            // After disposal, onSuccess is dropped and onError would go to the
                            // global RxJava error handler, so both are guarded.
                            if (!emitter.isDisposed) {
                                emitter.onSuccess(file)
                            }
                        }
                        catch (e: Exception) {
                            if (!emitter.isDisposed) {
                                emitter.onError(e)
                            }
                        }
                    }
                }
                .debounce(10, TimeUnit.MILLISECONDS)
                .compose(composer.observable())
                .subscribe(
                    { file ->
                        completeCallback(file)
                    },
                    {
                        // Any failure, whether network or file write, reaches the caller only as
                        // null, and the exception is dropped.
                        completeCallback(null)
                    }
                )
        )
    }

    private fun writeResponseBodyToFile(body: ResponseBody, fileOutputStream: OutputStream) {
        body.byteStream().use { inputStream ->
            val buffer = ByteArray(BUFFER_SIZE)
            var read: Int
            // read returns -1 at end of stream, and each pass writes only the count read, so a
            // last chunk of 1000 bytes is written as 1000, not 4096.
            while (inputStream.read(buffer).also { read = it } != -1) {
                fileOutputStream.write(buffer, 0, read)
            }
            fileOutputStream.flush()
        }
    }

    companion object {
        private const val BUFFER_SIZE = 4 * 1024
    }
}
