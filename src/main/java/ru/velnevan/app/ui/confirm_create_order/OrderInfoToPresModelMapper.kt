/*
 * Turns one OrderInfo into the ordered rows of the order confirmation list. Each optional section
 * gives at most one row, in a fixed order: sender, doctor, additional note, clinic, payment,
 * payment info, then agreement. Absent sections yield null and are dropped by filterNotNull. Date
 * text and one fallback title come from the injected formatter and translations repository.
 */
package ru.velnevan.app.ui.confirm_create_order

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.models.data.order.OrderInfo
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.formatTo

class OrderInfoToPresModelMapper : KoinComponent {
    /**
     * Both dependencies are resolved lazily through Koin on first use, so they must be registered
     * before map runs.
     */
    private val dateTimeFormatter: DateTimeFormatter by inject()
    private val translationsRepository: TranslationsRepository by inject()

    fun map(from: OrderInfo): List<OrderItemPresModel> {
        // The sender row sets patient to true only when photo is null or empty, and the agreement
        // row is added only when to.userAgreement is exactly true, so a null to or null flag
        // leaves it out.
        return listOf(
            from.from?.let { info ->
                OrderItemPresModel.InfoPresModel(
                    image = info.photo,
                    imageRes = R.drawable.ic_avatar_placeholder,
                    title = info.name,
                    subTitle = info.relationShip,
                    patient = info.photo.isNullOrEmpty()
                )
            },
            from.to?.let { info ->
                    val specialization =
                        if (info.doctor.isEmpty()) info.specialization else "${info.specialization}, ${info.doctor}"
                // The title joins specialization and doctor as "S, D", or is the specialization
                // alone when the doctor is empty. With a time slot the subtitle reads like "date,
                // 09:00-09:30", and without one it is a cached translation.
                val dateTime = if (info.showTimeSlot) {
                    val date = dateTimeFormatter.toHumanReadableFormat(
                        info.doctorTimeSlot.slotDate,
                        monthForm = DateTimeFormatter.MonthForm.SECOND,
                        alwaysFullFormat = true
                    )

                    val timeStart =
                        info.doctorTimeSlot.slotTimeFrom.formatTo("HH:mm")
                    val timeEnd =
                        info.doctorTimeSlot.slotTimeTo.formatTo("HH:mm")

                    "$date, $timeStart-$timeEnd"
                } else {
                    translationsRepository.findTranslationInCache("order.duty.consultations.title")
                }
                // An empty doctor name marks the row as doctorDuty.
                OrderItemPresModel.InfoPresModel(
                    image = info.photo,
                    imageRes = R.drawable.ic_doctor_avatar_placeholder,
                    title = specialization,
                    subTitle = dateTime,
                    doctorDuty = info.doctor.isEmpty()
                )
            },
            from.to?.additionalInfo?.takeIf { it.isNotEmpty() }?.let { text ->
                OrderItemPresModel.InfoPresModel(
                    imageRes = R.drawable.ic_attention,
                    title = text
                )
            },
            from.clinic?.let { info ->
                OrderItemPresModel.InfoPresModel(
                    image = info.icon,
                    imageRes = R.drawable.placeholder_clinic,
                    title = info.name,
                    subTitle = info.address,
                    clinic = true
                )
            },
            from.pay?.let { info ->
                val imageRes = if (info.icon.isNullOrBlank()) {
                    // The value drawable is only a fallback for a null or blank icon; when an icon
                    // is present imageRes is null.
                    R.drawable.ic_value
                } else null
                // Null card type or number become empty strings, so type "T" and number "1234"
                // give "T 1234".
                val card = info.cardType.orEmpty() + " " + info.cardNumber.orEmpty()
                OrderItemPresModel.InfoPresModel(
                    image = info.icon,
                    imageRes = imageRes,
                    title = info.amount,
                    subTitle = card,
                    isTitleBold = true
                )
            },
            from.payInfo?.let { info ->
                OrderItemPresModel.InfoPresModel(
                    imageRes = R.drawable.ic_value,
                    title = info.amount,
                    isTitleBold = true,
                    additionalText = info.text
                )
            },
            if (from.to?.userAgreement == true) OrderItemPresModel.AgreementPresModel else null
        ).filterNotNull()
    }
}
