/*
 * Koin definition that builds a SmartChatMultiAnswerBasketServiceImpl with no dependencies.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.chat.smart.basket.SmartChatMultiAnswerBasketService
import ru.velnevan.app.models.services.chat.smart.basket.SmartChatMultiAnswerBasketServiceImpl

internal object SmartChatMultiAnswerBasketServiceDefinition :
    Function2<Scope, ParametersHolder, SmartChatMultiAnswerBasketService> {

    /**
     * Scope and parameters go unused, so whether callers share one basket depends only on how this
     * definition is registered.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SmartChatMultiAnswerBasketService =
        SmartChatMultiAnswerBasketServiceImpl()
}
