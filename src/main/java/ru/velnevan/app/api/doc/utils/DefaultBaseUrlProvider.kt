/*
 * Declares the two base host strings: a default one and a development one.
 */
package ru.velnevan.app.api.doc.utils

interface DefaultBaseUrlProvider {
    val defaultBaseUrl: String
    val devBaseUrl: String
}
