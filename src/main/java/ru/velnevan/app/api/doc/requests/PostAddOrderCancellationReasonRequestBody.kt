/*
 * Request body that sends the cancellation reason text under the key cancel_reason.
 */
package ru.velnevan.app.api.doc.requests

import com.google.gson.annotations.SerializedName

data class PostAddOrderCancellationReasonRequestBody(
    @SerializedName("cancel_reason")
    val cancelReason: String
)
