/*
 * Checks the update prompt shown after login. Each test starts a backend whose settings carry a
 * latest and a minimal version, logs in, and waits for the dialog that shows "Update". The first
 * test checks the offer texts and that Update starts an activity opening the settings' updateLink.
 * The second checks that the dialog offers no Skip when the minimal version is 2.2.0.
 */
package ru.velnevan.app.ui.main

import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.velnevan.app.AppHost
import ru.velnevan.app.ui.dialogs.basic.BasicDialogFragment

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {

    /**
     * Set only by logInWhenTheLatestVersionIs, so each test must call it first; otherwise tearDown
     * throws on the uninitialized property.
     */
    private lateinit var host: AppHost

    @After
    fun tearDown() = host.close()

    /**
     * Gives null until a basic dialog showing "Update" is attached; other basic dialogs are passed
     * over.
     */
    private fun dialog() = host.activity.supportFragmentManager.fragments.filterIsInstance<BasicDialogFragment>()
        .firstOrNull { it.view?.let { view -> "Update" in host.texts(view) } == true }

    private fun logInWhenTheLatestVersionIs(latest: String, minimal: String) {
        host = AppHost.loggedIn(BackendServer().start().apply {
            catalogue.settings.addProperty("latestVersion", latest)
            catalogue.settings.addProperty("minimalVersion", minimal)
        })
        host.runUntil { dialog() != null }
    }

    @Test
    fun aNewerVersionIsOfferedAndUpdateOpensItsLink() {
        logInWhenTheLatestVersionIs("2.2.0", "2.0.0")
        assertTrue(host.texts(dialog()!!.requireView()).containsAll(listOf("A new version is out", "Skip")))

        host.clickRow("Update", dialog()!!.requireView())
        val link = host.server.catalogue.settings.get("updateLink").asString
        // Each poll drains every started activity until none is left, so an intent started after
        // the click is still found on a later pass.
        host.runUntil { generateSequence { shadowOf(host.activity).nextStartedActivity }.any { it.dataString == link } }
    }

    @Test
    fun belowTheMinimalVersionTheUpdateCantBeSkipped() {
        logInWhenTheLatestVersionIs("2.3.0", "2.2.0")
        assertFalse(host.texts(dialog()!!.requireView()).contains("Skip"))
    }
}
