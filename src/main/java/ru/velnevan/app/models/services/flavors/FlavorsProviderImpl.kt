/*
 * Fixed configuration that always reports FRANCHISE and always hides about-us.
 */
package ru.velnevan.app.models.services.flavors

class FlavorsProviderImpl : FlavorsProvider {
    override fun getFlavor(): Flavor = Flavor.FRANCHISE

    override val isAboutUsVisible: Boolean
        get() = false
}
