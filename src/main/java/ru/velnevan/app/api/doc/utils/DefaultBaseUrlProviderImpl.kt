/*
 * Returns fixed literal hosts from getters for the default and development base URLs.
 */
package ru.velnevan.app.api.doc.utils

class DefaultBaseUrlProviderImpl : DefaultBaseUrlProvider {

    override val defaultBaseUrl: String get() = "api.example"

    override val devBaseUrl: String get() = "staging-api.example"
}
