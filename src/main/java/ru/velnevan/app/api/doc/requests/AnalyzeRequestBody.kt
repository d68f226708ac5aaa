/*
 * Request body that sends one analyze id under the key analyze_id.
 */
package ru.velnevan.app.api.doc.requests

import com.google.gson.annotations.SerializedName

class AnalyzeRequestBody(
    @SerializedName("analyze_id")
    val id: Long
)
