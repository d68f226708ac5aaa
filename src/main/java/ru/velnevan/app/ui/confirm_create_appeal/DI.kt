/*
 * Registers the view model and mapper as Koin factories, giving a new instance per injection.
 */
package ru.velnevan.app.ui.confirm_create_appeal

import org.koin.dsl.module

val confirmCreateAppealPopupModule = module(createdAtStart = false) {
    factory { ViewModel(get(), get(), get(), get(), get(), get()) }

    factory { OrderInfoAppealPresModelMapper() }
}
