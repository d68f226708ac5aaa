/*
 * Registers a Koin factory that builds a new ViewModel on each request.
 */
package ru.velnevan.app.ui.activate_product

import org.koin.dsl.module

val activateProductScreenModule = module {

    factory { ViewModel(get(), get()) }

}
