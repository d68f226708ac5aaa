/*
 * Sorts MIME types and file extensions into image, Word, Excel, PDF and DICOM groups and maps them
 * to drawable icons or file extensions. Type checks match by prefix, so parameters after the base
 * type still match. Every helper treats null as unknown.
 */
package ru.velnevan.app.utils

import ru.velnevan.app.R

object MimeTypesUtils {

    const val MIME_TYPE_IMAGE_JPEG = "image/jpeg"
    const val MIME_TYPE_IMAGE_PNG = "image/png"
    const val MIME_TYPE_IMAGE_GIF = "image/gif"
    const val MIME_TYPE_IMAGE_BMP = "image/bmp"
    const val MIME_TYPE_WORD = "application/msword"
    const val MIME_TYPE_WORD_2007 = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    const val MIME_TYPE_EXCEL = "application/vnd.ms-excel"
    const val MIME_TYPE_EXCEL_ALTER = "application/msexcel"
    const val MIME_TYPE_EXCEL_2007 = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    const val MIME_TYPE_EXCEL_MEW = "application/vnd.ms-excel.sheet.macroenabled.12"
    const val MIME_TYPE_PDF = "application/pdf"
    const val MIME_TYPE_DICOM = "application/dicom"

    /**
     * Checks run in order and the first match wins; null or unmatched types get ic_file_unknown.
     */
    fun getIconForMimeType(mimeType: String?): Int = when {
        isPdf(mimeType) -> R.drawable.ic_file_pdf
        isDoc(mimeType) -> R.drawable.ic_file_doc
        isExcel(mimeType) -> R.drawable.ic_file_xls
        isDicom(mimeType) -> R.drawable.ic_file_dicom
        else -> R.drawable.ic_file_unknown
    }

    /**
     * Exact, case-insensitive comparison without the dot: "PDF" matches, while ".pdf" and null
     * give ic_file_unknown.
     */
    fun getIconForExtension(extension: String?): Int = when {
        extension?.equals("pdf", true) == true -> R.drawable.ic_file_pdf
        extension?.equals("doc", true) == true ||
                extension?.equals("docx", true) == true -> R.drawable.ic_file_doc
        extension?.equals("xls", true) == true ||
                extension?.equals("xlsx", true) == true -> R.drawable.ic_file_xls
        extension?.equals("dcm", true) == true -> R.drawable.ic_file_dicom
        else -> R.drawable.ic_file_unknown
    }

    /**
     * Substring match, so whole names work: "Report.PDF" gives the PDF icon, and "pdf_table.xls"
     * also gives it because pdf is tested first.
     */
    fun getIconForContains(value: String?): Int = when {
        value?.contains("pdf", true) == true -> R.drawable.ic_file_pdf
        value?.contains("doc", true) == true ||
                value?.contains("docx", true) == true -> R.drawable.ic_file_doc
        value?.contains("xls", true) == true ||
                value?.contains("xlsx", true) == true -> R.drawable.ic_file_xls
        value?.contains("dcm", true) == true -> R.drawable.ic_file_dicom
        else -> R.drawable.ic_file_unknown
    }

    /**
     * Word 2007 and macro-enabled Excel types still yield doc and xls. Unlike isImage, images need
     * an exact type match here, and anything else returns null.
     */
    fun getExtensionsForMimeType(mimeType: String?): String? = when {
        isPdf(mimeType) -> "pdf"
        isDoc(mimeType) -> "doc"
        isExcel(mimeType) -> "xls"
        isDicom(mimeType) -> "dcm"
        mimeType == MIME_TYPE_IMAGE_JPEG -> "jpg"
        mimeType == MIME_TYPE_IMAGE_GIF -> "gif"
        mimeType == MIME_TYPE_IMAGE_PNG -> "png"
        mimeType == MIME_TYPE_IMAGE_BMP -> "bmp"
        else -> null
    }

    /**
     * Prefix match: "image/png; q=1" counts as an image, while image/webp does not.
     */
    fun isImage(mimeType: String?): Boolean = mimeType?.let {
        it.startsWith(MIME_TYPE_IMAGE_JPEG) ||
                it.startsWith(MIME_TYPE_IMAGE_PNG) ||
                it.startsWith(MIME_TYPE_IMAGE_GIF) ||
                it.startsWith(MIME_TYPE_IMAGE_BMP)
    } ?: false

    fun isDoc(mimeType: String?): Boolean = mimeType?.let {
        it.startsWith(MIME_TYPE_WORD_2007) ||
                it.startsWith(MIME_TYPE_WORD)
    } ?: false

    fun isExcel(mimeType: String?): Boolean = mimeType?.let {
        it.startsWith(MIME_TYPE_EXCEL_2007) ||
                it.startsWith(MIME_TYPE_EXCEL) ||
                it.startsWith(MIME_TYPE_EXCEL_ALTER) ||
                it.startsWith(MIME_TYPE_EXCEL_MEW)
    } ?: false

    fun isPdf(mimeType: String?): Boolean = mimeType?.startsWith(MIME_TYPE_PDF) ?: false

    fun isDicom(mimeType: String?): Boolean = mimeType?.startsWith(MIME_TYPE_DICOM) ?: false

    /**
     * Accepts only the five groups above; mimeType must be non-null here.
     */
    fun isCorrectFileFormat(mimeType: String): Boolean =
        isImage(mimeType) ||
                isDoc(mimeType) ||
                isExcel(mimeType) ||
                isPdf(mimeType) ||
                isDicom(mimeType)
}
