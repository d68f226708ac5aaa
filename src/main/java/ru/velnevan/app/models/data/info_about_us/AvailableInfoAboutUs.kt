/*
 * Carries one flag saying whether the about-us information is available.
 */
package ru.velnevan.app.models.data.info_about_us

class AvailableInfoAboutUs(
    val available: Boolean
)
