/*
 * Koin module whose factory entries build a new mapper, given the Android context, on each
 * request; it is not part of screenModule.
 */
package ru.velnevan.app.ui

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import ru.velnevan.app.ui.clinic.ClinicToPresModelMapper
import ru.velnevan.app.ui.labaratory.LaboratoryToPresModelMapper

val uiModule = module {

    factory { ClinicToPresModelMapper(androidContext()) }
    factory { LaboratoryToPresModelMapper(androidContext()) }
}
