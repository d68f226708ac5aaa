/*
 * Error type whose fixed message reports a missing token.
 */
package ru.velnevan.app.models.services.auth

class RefreshTokenNotExistsException : Throwable("Request token not exists")
