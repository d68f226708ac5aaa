/*
 * Answer record for a question, where Gson fills answers from the JSON key answerList.
 */
package ru.velnevan.app.models.data.telecheckup

import com.google.gson.annotations.SerializedName

class TelecheckupAnswer(val id: Long,
                        val required: Boolean,
                        @SerializedName("answerList") val answers: List<String>) {
}
