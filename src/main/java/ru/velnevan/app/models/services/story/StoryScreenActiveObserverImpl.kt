/*
 * Tracks whether the stories activity exists. The activity's lifecycle sets a flag through an
 * event observer, and other code reads that flag.
 */
package ru.velnevan.app.models.services.story

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class StoryScreenActiveObserverImpl : StoryScreenActiveObserver {

    /**
     * True from the stories activity's creation until its destruction.
     */
    private var isStoriesActive: Boolean = false

    /**
     * Only ON_CREATE and ON_DESTROY change the flag, so a paused or stopped activity still counts
     * as active.
     */
    override val lifecycleStoriesActiveObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> isStoriesActive = true
            Lifecycle.Event.ON_DESTROY -> isStoriesActive = false
            else -> {}
        }
    }

    override fun isStoriesActivityActive(): Boolean = isStoriesActive
}
