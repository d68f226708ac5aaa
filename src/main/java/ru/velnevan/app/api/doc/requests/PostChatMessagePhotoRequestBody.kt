/*
 * Bundles message id, chat id, text, the base64 File and its original_name JSON field.
 */
package ru.velnevan.app.api.doc.requests

import com.google.gson.annotations.SerializedName
import java.io.File

data class PostChatMessagePhotoRequestBody(
    val messageId: String,
    val chatId: Long,
    val base64: File,
    val message: String,
    @SerializedName("original_name") val originalName: String,
)
