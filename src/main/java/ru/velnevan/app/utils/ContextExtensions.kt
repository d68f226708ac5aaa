package ru.velnevan.app.utils

import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import android.provider.OpenableColumns
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.io.IOException

@ColorInt
fun Context.getColorCompat(@ColorRes colorResId: Int): Int = ContextCompat.getColor(this, colorResId)

@ColorInt
@JvmName("getColorCompatOf")
fun getColorCompat(context: Context, @ColorRes colorResId: Int): Int = context.getColorCompat(colorResId)

/**
 * Throws if the id names no drawable.
 */
fun Context.getDrawableCompat(@DrawableRes drawableResId: Int): Drawable =
    AppCompatResources.getDrawable(this, drawableResId)!!

@JvmName("getDrawableCompatOf")
fun getDrawableCompat(context: Context, @DrawableRes drawableResId: Int): Drawable =
    context.getDrawableCompat(drawableResId)

/**
 * The app's private preferences file with that name.
 */
fun Context.getSharedPrefs(fileName: String): SharedPreferences =
    getSharedPreferences(fileName, Context.MODE_PRIVATE)

/**
 * Runs the block on an editor of the named file and applies the changes asynchronously. Inside the
 * block the editor is both the receiver and `it`, so either style can be used.
 */
fun Context.editSharedPrefs(
    fileName: String,
    block: SharedPreferences.Editor.(SharedPreferences.Editor) -> Unit
) {
    getSharedPrefs(fileName).edit().apply {
        this.block(this)
        apply()
    }
}

/**
 * The whole text of an assets file, or null when there is no such file.
 */
fun Context.getAssetsFileContent(path: String): String? = try {
    assets.open(path).bufferedReader().use { it.readText() }
} catch (ex: IOException) {
    null
}

fun getNotificationsManager(context: Context): NotificationManagerCompat =
    NotificationManagerCompat.from(context)

fun Context.getInputMethodManager(): InputMethodManager =
    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

@Suppress("DEPRECATION")
fun Context.getVibratorService(): Vibrator =
    getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

fun Context.getDownloadManager(): DownloadManager =
    getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

val Context.audioManager: AudioManager
    get() = getSystemService(Context.AUDIO_SERVICE) as AudioManager

val Context.keyguardManager: KeyguardManager
    get() = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

/**
 * Width (x) and height (y) of the display in pixels, as the resources report them.
 */
fun Context.getDisplaySize(): Point =
    resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

/**
 * Request code 0, so a later call for an equal intent updates this one's extras.
 */
fun getPendingIntentActivity(context: Context, intent: Intent): PendingIntent =
    PendingIntent.getActivity(
        context,
        0,
        intent,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    )

/**
 * Opens the system list of downloads.
 */
fun Context.getOpenDownloadsIntent(): PendingIntent =
    getPendingIntentActivity(
        this,
        Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )

/**
 * The display name the content provider reports, else the last path segment, else "".
 */
fun Uri.getFileName(context: Context): String {
    val displayName = context.contentResolver
        .query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    .takeIf { it >= 0 }
                    ?.let { cursor.getString(it) }
            } else {
                null
            }
        }
    return displayName ?: lastPathSegment ?: ""
}
