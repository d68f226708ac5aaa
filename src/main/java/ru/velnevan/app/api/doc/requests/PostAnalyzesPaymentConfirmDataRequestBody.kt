/*
 * Request body that sends its id property under the key laboratory_id.
 */
package ru.velnevan.app.api.doc.requests

import com.google.gson.annotations.SerializedName

class PostAnalyzesPaymentConfirmDataRequestBody(
    @SerializedName("laboratory_id")
    val id: Long
)
