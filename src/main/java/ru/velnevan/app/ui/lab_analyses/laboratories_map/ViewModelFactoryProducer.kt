package ru.velnevan.app.ui.lab_analyses.laboratories_map

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ViewModelFactoryProducer(
    private val owner: () -> ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
    private val scope: Scope
) : () -> ViewModelProvider.Factory {

    /**
     * This always builds ViewModel from the given Koin scope, whatever the owner is. The qualifier
     * and parameters pass through unchanged.
     */
    override fun invoke(): ViewModelProvider.Factory = getViewModelFactory(
        this.owner(),
        ViewModel::class,
        qualifier,
        parameters,
        scope = this.scope
    )
}
