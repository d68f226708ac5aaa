/*
 * Enumerates the three flavors a FlavorsProvider can report.
 */
package ru.velnevan.app.models.services.flavors

enum class Flavor {
    OMS,
    FRANCHISE,
    DOCTOR_NEAR,
}
