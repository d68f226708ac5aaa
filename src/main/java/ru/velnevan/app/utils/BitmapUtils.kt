/*
 * Bitmap helpers for lossy re-encoding, choosing a BitmapFactory sample size, rotation and writing
 * a JPEG to disk.
 */
package ru.velnevan.app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Round-trips through an in-memory JPEG at quality compressPercent (0 to 100) and returns a newly
 * decoded bitmap carrying the compression artifacts.
 */
fun Bitmap.compress(compressPercent: Int): Bitmap =
    ByteArrayOutputStream().use {
        compress(Bitmap.CompressFormat.JPEG, compressPercent, it)

        BitmapFactory.decodeByteArray(it.toByteArray(), 0, it.size())
    }

/**
 * Reads outWidth and outHeight, so bounds must already be decoded. For 4000x3000 and a request of
 * 1000x750, halves are 2000x1500; the loop passes at 1 and 2 and stops at 4, so the result is 4.
 */
fun BitmapFactory.Options.calculateInSampleSize(reqWidth: Int, reqHeight: Int): Int {
    val height = outHeight
    val width = outWidth
    var inSampleSize = 1

    if (height > reqHeight || width > reqWidth) {

        val halfHeight = height / 2
        val halfWidth = width / 2

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }

    return inSampleSize
}

fun Bitmap.rotate(angle: Float): Bitmap {
    val width: Int = width

    val height: Int = height

    val matrix = Matrix().apply {
        postRotate(angle)
    }

    // Filtering is on, and the new bitmap is sized to the rotated bounds.
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * Returns null if the directory can't be made or an existing file can't be deleted or recreated.
 * It always writes JPEG at quality 100, whatever the extension.
 */
fun Bitmap.saveInFile(file: File): File? {
    file.parentFile.run {
        if (!exists() && !mkdirs())
            return null
    }

    if (file.exists() && !file.delete())
        return null

    if (!file.createNewFile())
        return null

    FileOutputStream(file).use {
        compress(Bitmap.CompressFormat.JPEG, 100, it)
    }

    return file
}
