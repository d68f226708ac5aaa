/*
 * Enumerates four kinds of consultation, with no behavior attached.
 */
package ru.velnevan.app.models.data.consultations

enum class ConsultationType {

    DUTY_CONSULTATION,
    CONSULTATION,
    CLINIC,
    LABORATORY
}
