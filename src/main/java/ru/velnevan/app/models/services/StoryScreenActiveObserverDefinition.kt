/*
 * Supplies Koin with a StoryScreenActiveObserverImpl made by its no-argument constructor. The
 * scope and parameters are not read, so the object receives no injected dependencies.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.story.StoryScreenActiveObserver
import ru.velnevan.app.models.services.story.StoryScreenActiveObserverImpl

internal object StoryScreenActiveObserverDefinition : (Scope, ParametersHolder) -> StoryScreenActiveObserver {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): StoryScreenActiveObserver = StoryScreenActiveObserverImpl(
    )
}
