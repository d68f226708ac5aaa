/*
 * Builds Android intents for picking or capturing images and files, viewing URIs, files, map
 * locations and the store page, and dialing. Callers start the returned Intent themselves, except
 * with openChromeTabsWith, which launches a Custom Tab directly. Each builder is stateless and
 * returns a new Intent.
 */
package ru.velnevan.app.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import ru.velnevan.app.BuildConfig
import ru.velnevan.app.R
import kotlin.text.replace
import kotlin.text.startsWith

object IntentUtils {

    fun pickPhotoIntent(): Intent = Intent(Intent.ACTION_GET_CONTENT)
        .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        .apply { type = "image/*" }

    /**
     * The camera app writes the photo to tempFileUri, so the caller must create that Uri
     * beforehand and read it back after the result.
     */
    fun takePictureIntent(tempFileUri: Uri): Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)

    fun pickFileIntent(): Intent = Intent(Intent.ACTION_GET_CONTENT)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        .apply { type = "*/*" }

    fun openAppGooglePlayIntent(): Intent = Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse("market://details?id=${BuildConfig.APPLICATION_ID}"))

    fun openUriIntent(uri: String): Intent = Intent(Intent.ACTION_VIEW, uri.toUri())
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    fun dialIntent(phone: String): Intent = with(Intent(Intent.ACTION_DIAL)) {
        setData(Uri.parse("tel:$phone"))
    }

    fun openFileIntent(
        fileUri: Uri,
        context: Context,
        contentType: String = ""
    ): Intent = with(Intent()) {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        action = Intent.ACTION_VIEW
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // An empty contentType falls back to the type the ContentResolver reports for fileUri,
        // which can be null.
        setDataAndType(
            fileUri,
            if (contentType.isNotEmpty()) contentType else context.contentResolver.getType(fileUri)
        )
    }

    fun mapWithLocationIntent(latitude: Double, longitude: Double): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude"))

    fun openChromeTabsWith(context: Context, url: String) {
        if (url.startsWith("dr://")) {
            CustomTabsIntent.Builder().build()
                .launchUrl(
                    context,
                    url.replace("dr://", context.resources.getString(R.string.deeplink) + "://").toUri()
                )
        } else CustomTabsIntent.Builder().build().launchUrl(context, url.toUri())
    }
}
