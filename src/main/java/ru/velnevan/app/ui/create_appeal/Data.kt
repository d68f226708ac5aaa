package ru.velnevan.app.ui.create_appeal

import ru.velnevan.app.widgets.appeal_slot.AppealSlotPresModel

/**
 * Four back-to-back three-hour slots cover 08:00 to 20:00; view drops the leading zero of 08:00.
 */
val availableAppealSlots = listOf(
    AppealSlotPresModel(
        id   = 1,
        from = "08:00",
        to   = "11:00",
        view = "8:00 - 11:00",
    ),
    AppealSlotPresModel(
        id   = 2,
        from = "11:00",
        to   = "14:00",
        view = "11:00 - 14:00",
    ),
    AppealSlotPresModel(
        id   = 3,
        from = "14:00",
        to   = "17:00",
        view = "14:00 - 17:00",
    ),
    AppealSlotPresModel(
        id   = 4,
        from = "17:00",
        to   = "20:00",
        view = "17:00 - 20:00",
    )
)
