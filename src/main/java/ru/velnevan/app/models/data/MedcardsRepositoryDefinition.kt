/*
 * A Koin definition that builds the Medcards repository over the DocApi taken from the scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepositoryImpl

internal object MedcardsRepositoryDefinition : Function2<Scope, ParametersHolder, MedcardsRepository> {
    /**
     * A new repository is built per call, but it shares whatever DocApi instance the scope
     * returns.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): MedcardsRepository =
        MedcardsRepositoryImpl(scope.get<DocApi>())
}
