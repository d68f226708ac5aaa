/*
 * Provides a lazy Koin lookup that yields null instead of throwing when resolution fails.
 */
package ru.velnevan.app.utils.koin

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

/**
 * Lazily resolves T from injection, yielding null if resolution fails
 */
inline fun <reified T : Any> KoinComponent.injectNullable(): Lazy<T> =
    lazy {
        var param : T? = null
        try{
            // Scope components resolve from their own scope; all others resolve from the root
            // scope.
            val koinScope = if (this is KoinScopeComponent) this.scope else getKoin().scopeRegistry.rootScope
            param = koinScope.get<T>()
        }catch (e: Exception){
            e.printStackTrace()
        }
        // On failure this null passes through the Lazy<T> cast, so a caller may get null while
        // typed as T.
        param
    } as Lazy<T>
