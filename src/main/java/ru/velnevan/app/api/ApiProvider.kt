/*
 * Exposes the DocApi client that the Koin API module builds.
 */
package ru.velnevan.app.api

import ru.velnevan.app.api.doc.DocApi

interface ApiProvider {
    val docApi: DocApi
}
