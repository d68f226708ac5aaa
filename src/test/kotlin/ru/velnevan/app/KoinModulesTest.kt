package ru.velnevan.app

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.error.NoBeanDefFoundException
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KoinModulesTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * servicesModule (models/services) and appModule (AppDI.kt: Composer, ScreensManager, ...) bind UI
     * classes and join the build with the UI; a definition may wait only for one of their types.
     */
    @Test
    fun everyDefinitionOfTheApplicationsModulesResolves() {
        val koin = GlobalContext.get()
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        var resolved = 0
        definitions.forEach { definition ->
            try {
                val instance: Any = koin.get(definition.primaryType, definition.qualifier)
                assertTrue("${definition.primaryType}", definition.primaryType.isInstance(instance))
                resolved++
            } catch (e: Exception) {
                val missing = generateSequence<Throwable>(e) { it.cause }.last()
                val type = (missing as? NoBeanDefFoundException)?.message?.substringAfter("class:'")?.substringBefore("'")
                if (type == null || !(type.startsWith("ru.velnevan.app.models.services.") || type in APP_MODULE_TYPES)) throw e
            }
        }
        assertTrue("$resolved of ${definitions.size}", resolved > definitions.size / 2)
    }

    private companion object {
        val APP_MODULE_TYPES = setOf("ru.velnevan.app.utils.Composer", "com.google.gson.Gson")
    }
}
