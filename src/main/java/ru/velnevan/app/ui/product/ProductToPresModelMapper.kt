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

/**
 * Turns a Product into the product screen's model. Its two dependencies are resolved lazily
 * through Koin on first use.
 */
class ProductToPresModelMapper : KoinComponent {

    private val dateTimeFormatter: DateTimeFormatter by inject()
    private val translationsRepository: TranslationsRepository by inject()

    /**
     * Null names and prices become empty strings, and null lists become empty lists, so the model
     * never holds null for them. Only the last specialization gets isLastItem = true.
     */
    fun map(from: Product): ProductPresModel {
        return from.run {
            ProductPresModel(
                id = id,
                image = imageUrl,
                titleName = name.orEmpty(),
                descriptionTitle = nameFull.orEmpty(),
                startDate = dateTimeFormatter.toHumanReadableFormat(
                    dateStart,
                    formatToDay = true,
                    monthForm = DateTimeFormatter.MonthForm.SECOND
                ),
                endDate = dateTimeFormatter.toHumanReadableFormat(
                    dateFinish,
                    formatToDay = true,
                    monthForm = DateTimeFormatter.MonthForm.SECOND
                ),
                priceText = price.orEmpty(),
                priceNewText = priceWithDiscount.orEmpty(),
                isMyProduct = isMyProduct,
                treeTitleStubs = servicesDescriptions?.map {
                    ThreeTitlePresModel(
                        title = it.productName,
                        subtitle = it.service.info,
                        wrappedTitle = mapAvailableString(it.service.available),
                        hintedTitle = mapUsedString(it.service.used)
                    )
                }.orEmpty(),
                specializationStubs = specializations?.mapIndexed { index, specializationItem ->
                    SpecialistPresModel(
                        id = specializationItem.id,
                        name = specializationItem.name.orEmpty(),
                        avatarUrl = specializationItem.photo,
                        isLastItem = specializations.size - 1 == index,
                    )
                }.orEmpty(),
                availableDoctorsStubs = doctors?.map {
                    // A doctor with no estimation is shown with a rate of 0.
                    ProductDoctorPresModel(
                        id = it.id,
                        avatarUrl = it.photo,
                        name = it.fio,
                        rate = it.estimation ?: 0F,
                        isFavourite = it.isFavorite,
                        priceText = it.price,
                        nearestAppointmentText = generateNearestAppointmentDateString(it)
                    )
                }.orEmpty()
            )
        }
    }

    /**
     * The span starts at prefix.length, so it also covers the separating space. For example, a
     * 9-character prefix and available = 3 give an 11-character string, and the bold range is
     * 9..11.
     */
    private fun mapAvailableString(available: Int): SpannableString {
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
     * The bold range follows the same rule as mapAvailableString. For example, a 6-character
     * prefix and used = 12 give a 9-character string, and the bold range is 6..9.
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
     * Locale.ROOT keeps the capitalisation of the first letter independent of the device locale.
     * The result is a single string with no spans.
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
