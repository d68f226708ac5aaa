/*
 * Carries the server's error message when medcard creation is rejected.
 */
package ru.velnevan.app.models.services.create_medcard

class CreateMedcardException(
    val errorMessage: String
) : Throwable(errorMessage)
