/*
 * Turns a Product into the ProductPresModel the product screen shows, with the date formatter and
 * translations repository injected lazily through Koin. map copies plain fields, formats the start
 * and finish dates in full form, and builds nested models for services, specializations and
 * doctors. The private helpers put a cached translation in front of a value, producing the
 * "available", "used" and "nearest slot" strings.
 */
package ru.velnevan.app.ui.product

import android.graphics.Typeface.BOLD
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.product.Product
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.widgets.product.doctor.ProductDoctorPresModel
import ru.velnevan.app.widgets.specialist.SpecialistPresModel
import ru.velnevan.app.widgets.tree_title.ThreeTitlePresModel

class ProductToPresModelMapper : KoinComponent {

    /**
     * Resolved from Koin on first access, so a DateTimeFormatter must be registered before map
     * runs.
     */
    private val dateTimeFormatter: DateTimeFormatter by inject()
    /**
     * Each lookup here reads only the translation cache, so the texts are whatever that cache
     * holds when map is called.
     */
    private val translationsRepository: TranslationsRepository by inject()

    /**
     * Null names and prices become empty strings, and null lists become empty lists, so the model
     * never holds null for them. Only the last specialization gets isLast = true.
     */
    fun map(from: Product): ProductPresModel {
        // run puts the Product's fields in scope unqualified; inside the nested lambdas, it refers
        // to the list item instead.
        return from.run {
            ProductPresModel(
                id = id,
                imageUrl = imageUrl,
                name = name.orEmpty(),
                description = nameFull.orEmpty(),
                purchaseDateTime = dateTimeFormatter.toHumanReadableFormat(
                    dateStart,
                    alwaysFullFormat = true,
                    monthForm = DateTimeFormatter.MonthForm.SECOND
                ),
                expireDateTime = dateTimeFormatter.toHumanReadableFormat(
                    dateFinish,
                    alwaysFullFormat = true,
                    monthForm = DateTimeFormatter.MonthForm.SECOND
                ),
                price = price.orEmpty(),
                priceWithDiscount = priceWithDiscount.orEmpty(),
                isMyProduct = isMyProduct,
                services = servicesDescriptions?.map {
                    // Each service description becomes three lines of text: the product name as
                    // header, the service info as title, and the available and used counts as
                    // bold-valued spannables.
                    ThreeTitlePresModel(
                        header = it.productName,
                        title = it.service.info,
                        available = mapAvailableString(it.service.available),
                        used = mapUsedString(it.service.used)
                    )
                }.orEmpty(),
                allowedSpecializations = specializations?.mapIndexed { index, specializationItem ->
                    SpecialistPresModel(
                        id = specializationItem.id,
                        title = specializationItem.name.orEmpty(),
                        imageUrl = specializationItem.photo,
                        isLast = specializations.size - 1 == index,
                    )
                }.orEmpty(),
                allowedDoctors = doctors?.map {
                    // A null estimation becomes a rating of 0, and each doctor gets their own
                    // nearest-slot text.
                    ProductDoctorPresModel(
                        id = it.id,
                        avatar = it.photo,
                        name = it.fio,
                        rating = it.estimation ?: 0F,
                        liked = it.isFavorite,
                        price = it.price,
                        nearestSlot = generateNearestAppointmentDateString(it)
                    )
                }.orEmpty()
            )
        }
    }

    /**
     * The bold span runs from prefix.length to the end, so it also covers the separating space.
     * For a 10-character prefix and available = 3, str has 12 characters and characters 10 to 12
     * (" 3") are bold.
     */
    private fun mapAvailableString(available: Int): SpannableString {
        // The result's length is used directly as the span start, so the lookup must return a
        // non-null string.
        val prefix = translationsRepository.findTranslationInCache("product.available.title")
        val str = "$prefix $available"
        val spannable = SpannableString(str)
        //спаним только значение available, то есть все, что идет после префикса
        spannable.setSpan(
            StyleSpan(BOLD),
            prefix.length,
            str.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Works like mapAvailableString but reads the used-title key, so only the digits of used, plus
     * the space before them, are bold.
     */
    private fun mapUsedString(used: Int): SpannableString {
        val prefix = translationsRepository.findTranslationInCache("product.used.title")
        val str = "$prefix $used"
        val spannable = SpannableString(str)
        //спаним только значение used, то есть все, что идет после префикса
        spannable.setSpan(
            StyleSpan(BOLD),
            prefix.length,
            str.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Builds "<translation> <formatted slot>" with only the first character of the translation
     * uppercased, using Locale.ROOT so the result does not depend on the device locale. No spans
     * are set on the builder.
     */
    private fun generateNearestAppointmentDateString(doctor: Product.AllowedDoctor): SpannableStringBuilder {
        return SpannableStringBuilder().append(
            "${
                translationsRepository.findTranslationInCache("doctors.nearest.order")
                    .replaceFirstChar {
                        it.uppercase(
                            Locale.ROOT
                        )
                    }
            } ${dateTimeFormatter.toHumanReadableFormat(doctor.nearestSlot)}"
        )
    }

}
