/*
 * Two callbacks a view implements: one takes CallSettings to answer a call, the other rejects it.
 */
package ru.velnevan.app.ui

import ru.velnevan.app.models.data.queue.CallSettings

interface ActivityView {

    fun answerCallView(callSettings: CallSettings)

    fun rejectCall()

}
