/*
 * Bundles order and chat ids, mic, camera and speaker toggles and the call variant into one
 * java.io.Serializable value, so every field must stay serializable.
 */
package ru.velnevan.app.models.data.queue

import java.io.Serializable

class CallSettings(
    val orderId: Long, val chatId: Long, val micEnabled: Boolean,
    val cameraEnabled: Boolean, val speakerEnabled: Boolean,
    val callVariant: CallFlag
) : Serializable
