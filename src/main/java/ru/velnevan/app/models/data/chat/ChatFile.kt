/*
 * Wraps a chat attachment and classifies it by file extension, comparing lowercased strings under
 * Locale.ROOT so the result does not depend on the device language. isPicture checks the path
 * first and then falls back to the fileType prefix. The other checks look only at the name.
 */
package ru.velnevan.app.models.data.chat

import android.text.TextUtils
import java.util.Locale

class ChatFile(
        val name: String,
        val path: String,
        val fileType: String,
        val thumbnail: String
) {

    val isPicture: Boolean
        get() {
            // An empty path skips the extension checks, so the answer then rests on fileType
            // alone. For example, "Photo.PNG" lowercases to "photo.png" and returns true here.
            if (!TextUtils.isEmpty(path)) {
                val path_ = path.lowercase(Locale.ROOT)
                if (path_.endsWith(EXTENSION_PNG)) {
                    return true
                }
                if (path_.endsWith(EXTENSION_JPG)) {
                    return true
                }
                if (path_.endsWith(EXTENSION_JPEG)) {
                    return true
                }
            }
            // For example, a fileType of "image/jpeg" makes the file a picture even when its path
            // has no image extension.
            return !TextUtils.isEmpty(fileType) && fileType.startsWith("image")
        }

    val isDoc: Boolean
        get() {
            val name_ = name.lowercase(Locale.ROOT)
            // For example, "Report.DOCX" lowercases to "report.docx", which fails the ".doc" test
            // but passes the ".docx" test.
            return name_.endsWith(EXTENSION_DOC) || name_.endsWith(EXTENSION_DOCX)
        }

    val isXls: Boolean
        get() {
            val name_ = name.lowercase(Locale.ROOT)
            return name_.endsWith(EXTENSION_XLS) || name_.endsWith(EXTENSION_XLSX)
        }

    val isPdf: Boolean
        get() = name.lowercase(Locale.ROOT).endsWith(EXTENSION_PDF)

    val isDicom: Boolean
        get() = name.lowercase(Locale.ROOT).endsWith(EXTENSION_DICOM)

    enum class FileType {
        DOC, XLS, PDF, PNG, JPG, DICOM, UNKNOWN
    }

    companion object {

        private const val EXTENSION_PDF = ".pdf"
        private const val EXTENSION_DOCX = ".docx"
        private const val EXTENSION_DOC = ".doc"
        private const val EXTENSION_XLS = ".xls"
        private const val EXTENSION_XLSX = ".xlsx"
        private const val EXTENSION_PNG = ".png"
        private const val EXTENSION_JPG = ".jpg"
        private const val EXTENSION_JPEG = ".jpeg"
        private const val EXTENSION_DICOM = ".dcm"
    }
}
