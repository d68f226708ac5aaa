/*
 * Wraps a local File with its name, extension, category and MIME type, and bases equality only on
 * the File.
 */
package ru.velnevan.app.models.data.files

import android.webkit.MimeTypeMap

import java.io.File

class FileModel(
    var name: String,
    var extension: String,
    var type: FileType,
    var file: File,
    var mimeType: String?
) {

    /**
     * Splits scan.jpeg into name scan and extension jpeg. The MIME type is null when Android does
     * not know the extension.
     */
    constructor(file: File, type: FileType): this(
        file.nameWithoutExtension,
        file.extension,
        type,
        file,
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
    )

    override fun equals(other: Any?): Boolean {
        if (other === null) return false
        return if (other is FileModel) {
            this.file == other.file
        } else {
            false
        }
    }

    /**
     * Matches equals. Changing file while the model is in a hash set hides it from lookup.
     */
    override fun hashCode(): Int {
        return this.file.hashCode()
    }
}
