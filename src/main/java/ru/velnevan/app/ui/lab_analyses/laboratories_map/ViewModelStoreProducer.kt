package ru.velnevan.app.ui.lab_analyses.laboratories_map

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {

    /**
     * The owner is read only when a store is requested, not when this object is constructed.
     */
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
