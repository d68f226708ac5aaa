/*
 * Checks the profile cache taken from the Koin container: storing a second profile replaces the
 * first, every field of the stored profile reads back, and deleting leaves nothing to read. Koin
 * is stopped after each test, so the next one starts without this container.
 */
package ru.velnevan.app.models.data.profile

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.models.data.profile.repository.cache.ProfileCacheDataSource

@RunWith(RobolectricTestRunner::class)
class ProfileRealmCacheTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun aRetainedProfileReadsBackAndReplacesTheOldOne() {
        val cache = GlobalContext.get().get<ProfileCacheDataSource>()
        cache.retainProfile(Profile(id = 1, name = "Old"))
        cache.retainProfile(Profile(id = 2, avatar = "a.png", name = "Ivan", email = "i@example.com",
            secondName = "Ivanov", middleName = "Petrovich", phone = "79990000000"))

        // Only the second profile, id 2, may come back here; a null read fails the test at this
        // line with an exception.
        val profile = cache.getProfile()!!
        assertEquals(listOf(2L, "a.png", "Ivan", "i@example.com", "Ivanov", "Petrovich", "79990000000"),
            listOf(profile.id, profile.avatar, profile.name, profile.email, profile.secondName, profile.middleName, profile.phone))

        cache.deleteProfile()
        assertNull(cache.getProfile())
    }
}
