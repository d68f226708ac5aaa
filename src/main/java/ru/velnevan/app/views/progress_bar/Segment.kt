package ru.velnevan.app.views.progress_bar

/**
 * One segment of a ProgressBarSegment: IDLE is not reached yet, ANIMATING is being filled
 * (progressPercentage of it, from 0 to 1), ANIMATED is full.
 */
class Segment {

    enum class AnimationState { IDLE, ANIMATING, ANIMATED }

    var animationState = AnimationState.IDLE

    var progressPercentage = 0f
}
