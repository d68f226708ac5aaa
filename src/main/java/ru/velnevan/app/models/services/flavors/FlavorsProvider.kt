package ru.velnevan.app.models.services.flavors

/**
 * Exposes the active Flavor and whether About Us should be shown.
 */
interface FlavorsProvider {
    val flavor: Flavor

    val isAboutUsVisible: Boolean
}
