/*
 * Runs one Robolectric test from a plain main. main sets the TLS trust store and Robolectric
 * switches as system properties, runs the Start class through JUnit, prints any failure traces and
 * exits with 0 or 1. The test waits for the app to leave its splash screen and show texts. It then
 * prints the screen's class name and texts, draws the window's decor view into a bitmap and writes
 * it as a PNG.
 */
package ru.velnevan.app

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.velnevan.app.ui.splash.SplashScreen
import java.io.File
import kotlin.system.exitProcess

/**
 * The README's start: `mvn test-compile exec:java -Dexec.mainClass=ru.velnevan.app.StartKt` runs
 * the app under Robolectric against the backend replacement, prints the texts of its first screen
 * after the splash and saves a screenshot to target/start.png.
 */
fun main() {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    // These are set before the test class runs, so every TLS connection opened during the run uses
    // this trust store.
    System.setProperty("javax.net.ssl.trustStore", "target/tls/truststore.p12")
    System.setProperty("javax.net.ssl.trustStorePassword", "velnevan-local")
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    val result = JUnitCore.runClasses(Start::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val host = AppHost()
        host.runUntil { host.screen !is SplashScreen }
        host.runUntil { host.texts().isNotEmpty() }
        println("Screen: ${host.screen?.javaClass?.simpleName}")
        host.texts().forEach(::println)
        val view = host.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
        host.close()
        stopKoin()
    }
}
