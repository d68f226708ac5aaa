/*
 * Decodes photo files into downsampled bitmaps and turns them upright from their EXIF orientation
 * tag. It also copies streams into files. rotatePhoto decodes through compressBitmap before it
 * reads the tag.
 */
package ru.velnevan.app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import java.io.File
import java.io.InputStream

fun File?.compressBitmap(size: Int = 1024): Bitmap? {
    val file = this

    if (file != null) {
        val bmOptions = BitmapFactory.Options().apply {
            // This is a bounds-only pass: decodeFile fills outWidth and outHeight without
            // allocating pixels, so they are available for the sample-size step.
            inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, this)
        }

        val photoPath = file.absolutePath

        bmOptions.inSampleSize = bmOptions.calculateInSampleSize(size, size)
        // This must be reset before the real decode. Otherwise the second decode would again
        // return bounds only.
        bmOptions.inJustDecodeBounds = false
        // The scratch buffer is 16 bytes per unit of size, which is 16 KB for the default 1024.
        bmOptions.inTempStorage = ByteArray(16 * size)

        // Decode the bitmap with inSampleSize set

        return BitmapFactory.decodeFile(photoPath, bmOptions)
    }
    return null
}

fun File?.rotatePhoto(): File? {
    val file = this
    if(file != null) {
        var tempBitmap: Bitmap? = file.compressBitmap()

        tempBitmap?.let {
            val exif = ExifInterface(file.absolutePath)
            // A missing tag yields 0. That value and every orientation not matched below, such as
            // flips, leave the bitmap as decoded.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    tempBitmap = tempBitmap!!.rotate(90f)
                }

                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    tempBitmap = tempBitmap!!.rotate(180f)
                }

                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    tempBitmap = tempBitmap!!.rotate(270f)
                }
            }

            // The result is whatever saveInFile returns for the original file. A null file or a
            // failed decode returns null instead.
            return tempBitmap?.let { it.saveInFile(file) }
        }
    }
    return null
}

fun InputStream.copyToFile(file: File) {
    // Overwrites the file from the stream's current position. The output is closed, but this
    // stream is left open.
    file.outputStream().use { this.copyTo(it) }
}
