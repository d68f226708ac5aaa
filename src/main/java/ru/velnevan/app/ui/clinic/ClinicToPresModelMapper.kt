/*
 * Turns a Clinic data record into a ClinicPresModel, replacing missing values with defaults and
 * formatting them for display. A single map call does all the work. It fetches a round marker
 * bitmap through Glide, builds the metro entries, and picks the button text from translations.
 * Which translation key it uses depends on whether the clinic has doctors available.
 */
package ru.velnevan.app.ui.clinic

import android.content.Context
import com.bumptech.glide.Glide
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.clinic.Clinic
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.widgets.metro.MetroPresModel

class ClinicToPresModelMapper(private val context: Context) : KoinComponent {

    private val translationsRepository: TranslationsRepository by inject()

    fun map(from: Clinic) = ClinicPresModel(
        id = from.id,
        name = from.name,
        icon = from.icon ?: "",
        // Loads the marker icon synchronously; a failed load leaves the marker without an icon
        markerIcon = from.icon?.let {
            // Glide's submit().get() blocks the calling thread until the 28 dp circle-cropped
            // bitmap is decoded.
            try {
                Glide.with(context)
                    .asBitmap()
                    .override(28.dp(context))
                    .circleCrop()
                    .load(from.icon)
                    .submit()
                    .get()
            } catch (e: Exception) {
                null
            }
        },
        rating = from.rating.toString(),
        isRatingBadgeVisible = from.rating > 0,
        address = from.address ?: "",
        metro = from.metro?.map {
            // A missing name or travel time becomes an empty string, and a missing colour falls
            // back to the fixed hex default before parsing.
            MetroPresModel(
                name = it.name ?: "",
                color = (it.color ?: "#3C3C3C").parseColor(),
                wayTime = it.wayTime ?: ""
            )
        } ?: emptyList(),
        price = from.price,
        latitude = from.latitude,
        longitude = from.longitude,
        doctorsAvailable = from.doctorsAvailable,
        buttonText = if (from.doctorsAvailable) {
            // Clinics with available doctors get the show-doctors label. All others get the
            // choose-time label.
            translationsRepository.findTranslationInCache("clinics.clinic.info.show_doctors")
        } else {
            translationsRepository.findTranslationInCache("assistant.choose.time")
        }
    )
}
