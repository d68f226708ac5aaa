/*
 * Exception whose message carries the translation code that was not found.
 */
package ru.velnevan.app.models.data.translations.repository

class TranslationNotFoundException(
        code: String
) : IllegalStateException("Translation not found: $code")
