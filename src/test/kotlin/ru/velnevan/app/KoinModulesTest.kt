/*
 * Resolves each singleton definition of the Koin context already running when the test body
 * starts, by primary type and qualifier, and requires an instance of that type; Koin is stopped
 * after each test.
 */
package ru.velnevan.app

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.definition.Kind
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KoinModulesTest {

    @After
    fun tearDown() = stopKoin()

    /** Every single of the modules the Application registers resolves to an instance of its type. */
    @Test
    fun everySingleOfTheApplicationsModulesResolves() {
        val koin = GlobalContext.get()
        // distinct() is needed because one definition can be registered under several keys, one
        // per bound type, so each definition is resolved once.
        koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
            .filter { it.kind == Kind.Singleton }
            .forEach { definition ->
                val instance: Any = koin.get(definition.primaryType, definition.qualifier)
                assertTrue("${definition.primaryType}", definition.primaryType.isInstance(instance))
            }
    }
}
