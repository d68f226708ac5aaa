/*
 * Creates files inside a subfolder of the app's cache directory or of its internal files
 * directory. Parent folders are made first.
 */
package ru.velnevan.app.utils

import android.content.Context
import java.io.File

object FilesUtils {
    const val FILE_PROVIDER_AUTHORITY = "ru.velnevan.app.sovcom.fileprovider"


    fun createTempFileInCache(context: Context, fileName: String? = null): File {
        // Any existing file of that name is deleted first, so callers get an empty file. Without a
        // name, every call reuses "tmp".
        return File(File(context.cacheDir, "cache").apply { mkdirs() }, fileName ?: "tmp").apply { if (exists()) delete() }.apply { createNewFile() }
    }


    fun createInternalStorageFilesDirectory(context: Context): File =
            File(context.filesDir, "files").apply { mkdirs() }


    /**
     * createNewFile leaves an existing file as it is, so unlike the cache variant, old content
     * survives.
     */
    fun createFileInInternalStorageWithName(context: Context, fileName: String?): File {
        return File(createInternalStorageFilesDirectory(context), fileName
                ?: "1.tmp").apply { createNewFile() }
    }
}
