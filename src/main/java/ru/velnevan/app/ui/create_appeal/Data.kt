package ru.velnevan.app.ui.create_appeal

import ru.velnevan.app.widgets.appeal_slot.AppealSlotPresModel

/**
 * Four back-to-back three-hour slots cover 08:00 to 20:00; text drops the leading zero of 08:00.
 */
val availableAppealSlots = listOf(
    AppealSlotPresModel(
        id   = 1,
        timeFrom = "08:00",
        timeTo   = "11:00",
        text = "8:00 - 11:00",
    ),
    AppealSlotPresModel(
        id   = 2,
        timeFrom = "11:00",
        timeTo   = "14:00",
        text = "11:00 - 14:00",
    ),
    AppealSlotPresModel(
        id   = 3,
        timeFrom = "14:00",
        timeTo   = "17:00",
        text = "14:00 - 17:00",
    ),
    AppealSlotPresModel(
        id   = 4,
        timeFrom = "17:00",
        timeTo   = "20:00",
        text = "17:00 - 20:00",
    )
)
