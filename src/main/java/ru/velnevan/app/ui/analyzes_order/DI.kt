/*
 * This Koin module wires the analyzes-order screen, and its factory definitions build a new
 * instance on every resolve.
 */
package ru.velnevan.app.ui.analyzes_order

import org.koin.dsl.module

val analyzesOrderScreenModule = module{

    factory {
        // Koin resolves each of the six constructor arguments from the graph.
        ViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    factory {
        AnalyzesToPresModelMapper()
    }

}
