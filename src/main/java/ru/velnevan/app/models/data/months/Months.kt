package ru.velnevan.app.models.data.months

/**
 * Month names, January first, so a 1-based month number reads index month - 1.
 */
object Months {
    val FULL_VALUES = listOf(
        "Январь",
        "Февраль",
        "Март",
        "Апрель",
        "Май",
        "Июнь",
        "Июль",
        "Август",
        "Сентябрь",
        "Октябрь",
        "Ноябрь",
        "Декабрь"
    )
}
