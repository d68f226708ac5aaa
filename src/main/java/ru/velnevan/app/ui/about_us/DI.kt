/*
 * Koin factory: each injection builds a new ViewModel with both dependencies resolved.
 */
package ru.velnevan.app.ui.about_us

import org.koin.dsl.module

val aboutUsScreenModule = module {
    factory { ViewModel(get(), get()) }
}
