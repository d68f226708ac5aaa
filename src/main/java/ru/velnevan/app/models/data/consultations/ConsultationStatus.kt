/*
 * Lists the states a consultation can take, including assistance and analyzes states and a
 * separate UNKNOWN_STATUS value.
 */
package ru.velnevan.app.models.data.consultations

enum class ConsultationStatus {

    NEW,
    WAITING,
    CONNECTED,
    ENDED,
    FILLED,
    CANCELED,
    COMPLETED_UNSUCCESSFULLY,

    ASSISTANCE_NEW,
    ASSISTANCE_ACTIVE,
    ASSISTANCE_OPEN,
    ASSISTANCE_CLOSED,
    REWORKING,

    UNKNOWN_STATUS,

    ANALYZES_AWAITING,
    ANALYZES_PLACED,
    ANALYZES_FINISHED,
    ANALYZES_CANCELED
}
