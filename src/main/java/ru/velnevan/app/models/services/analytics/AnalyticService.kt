package ru.velnevan.app.models.services.analytics

import ru.velnevan.app.analytics.analytics_service.Profile

/**
 * clear() resets only the product card. The stored profile stays until setProfile replaces it.
 */
interface AnalyticService {
    /**
     * Метод для установки данных профиля
     *
     * @param data - профиль пользователя
     */
    fun setProfile(data: Profile)

    /**
     * Метод для установки данных в 'Карточку' товара
     *
     * @param data - данные о товаре
     */
    fun setProduct(data: AnalyticalProduct)

    /**
     * Метод для получения данных профиля
     *
     * @return - данные профиля пользователя
     */
    fun loadedProfile(): Profile?

    /**
     * Метод для получения данных о 'Карточке' товара
     *
     * @return - данные к 'Карточке'
     */
    fun loadedProduct(): AnalyticalProduct?

    /**
     * Метод для установки 'Карточки' товара в null
     */
    fun clear()
}
