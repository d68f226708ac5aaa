package ru.velnevan.app.models.services.auth

import io.reactivex.Completable

interface AppAuthorizationService {

    /**
     * Null until authorizeApplication has stored a token, and again after deleteToken.
     */
    fun getToken(): String?

    //Авторизует приложение
    fun authorizeApplication(): Completable

    //Удаляет токен доступа
    fun deleteToken()
}
