/*
 * Exposes a lifecycle observer and reports whether the stories activity is active.
 */
package ru.velnevan.app.models.services.story

import androidx.lifecycle.LifecycleEventObserver

interface StoryScreenActiveObserver {
    val lifecycleStoriesActiveObserver: LifecycleEventObserver

    fun isStoriesActivityActive(): Boolean
}
