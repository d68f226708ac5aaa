/*
 * Exposes the active Flavor and whether the about-us section is shown.
 */
package ru.velnevan.app.models.services.flavors

interface FlavorsProvider {
    fun getFlavor(): Flavor

    val isAboutUsVisible: Boolean
}
