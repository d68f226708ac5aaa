/*
 * A Koin definition that creates the newsletter repository with the scope's DocApi as its only
 * dependency.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.newsletter.repository.NewsletterRepository
import ru.velnevan.app.models.data.newsletter.repository.NewsletterRepositoryImpl

internal object NewsletterRepositoryDefinition : Function2<Scope, ParametersHolder, NewsletterRepository> {
    /**
     * DocApi is fetched each time this runs, and the injection parameters are left untouched.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): NewsletterRepository =
        NewsletterRepositoryImpl(scope.get<DocApi>())
}
