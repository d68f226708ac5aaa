/*
 * Koin module giving the laboratory map screen a new ViewModel and LaboratoryToPresModelMapper on
 * each injection.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_map

import org.koin.dsl.module

import ru.velnevan.app.ui.lab_analyses.LaboratoryToPresModelMapper

val laboratoryMapScreenModule = module {

    factory { ViewModel(get(), get(), get(), get()) }
    factory { LaboratoryToPresModelMapper() }

}
