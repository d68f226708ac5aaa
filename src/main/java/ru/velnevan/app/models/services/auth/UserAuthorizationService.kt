package ru.velnevan.app.models.services.auth

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

interface UserAuthorizationService {

    val token: String?

    fun isAuthorized(): Boolean

    fun isAnonymAuthorized(): Boolean

    /**
     * Observers receive only logouts emitted after they subscribe; earlier events are not
     * replayed.
     */
    val onUserLoggedOutSubject: PublishSubject<Unit>

    //Авторизует анонима
    fun anonymousAuthorization(): Completable

    //Обновляет токены
    fun refreshTokens(): Completable

    //Сохранает данные авторизации пользователя
    fun saveAuthorizationData(token: String?, refreshToken: String?, isAnonym: Boolean? = null)

    //Сохраняет информацию о том, что пользователь - завершивший регистрацию
    fun saveUserRegistered()

    //Удаляет токен доступа
    fun deleteToken()

    // Выйти из аккаунта
    fun logout(): Completable
}
