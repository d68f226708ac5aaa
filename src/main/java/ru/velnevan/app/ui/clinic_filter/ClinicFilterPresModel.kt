/*
 * Holds the clinic filter's mutable state: a nearest flag, and each string setting paired with its
 * default value.
 */
package ru.velnevan.app.ui.clinic_filter

data class ClinicFilterPresModel(
    var isNearest: Boolean,
    var defaultPrice: String,
    var price: String,
    var defaultAppointmentDate: String,
    var appointmentDate: String,
    var defaultAppointmentTime: String,
    var appointmentTime: String,
    var defaultExperience: String,
    var experience: String,
    var defaultCategory: String,
    var category: String,
    var defaultDegree: String,
    var degree: String
)
