/*
 * Holds the outcome of a single consultation: its status, specialization, time slot, doctor,
 * recommendations, coded result texts and attached files. Recommendation and ResultItem each carry
 * a string code, and their companion constants list the codes this code names. The nested types
 * are read-only holders with no logic. Recommendations, results, canRepeatOrder, files and comment
 * may each be null.
 */
package ru.velnevan.app.models.data.consultations

import org.joda.time.LocalDate
import org.joda.time.LocalTime
import ru.velnevan.app.models.data.files.FileMetadata

class ConsultationResults(
    val id: Long,
    val chatId: Long,
    val status: ConsultationStatus,
    val specialization: Specialization,
    val slot: Slot,
    val doctor: Doctor,
    val recommendations: List<Recommendation>?,
    val results: List<ResultItem>?,
    val canRepeatOrder: Boolean?,
    val files: List<FileMetadata>?,
    val comment: String?,
    val roleAssistant: Boolean
) {

    class Specialization(
        val id: Long,
        val name: String,
        val photo: String?
    )

    class Slot(
        val date: LocalDate,
        val timeFrom: LocalTime,
        val timeTo: LocalTime,
        val receptionTypeId: Long
    )

    class Doctor(
        val id: Long,
        val fio: String,
        val photo: String?,
        val experience: Int?
    )

    /**
     * Groups items under one code, and value holds every item of that group. For example, a group
     * with code "drugs" lists each drug by id and name, with an optional per-item comment.
     */
    class Recommendation(
        val code: String,
        val value: List<Item>
    ) {

        companion object {

            const val CODE_INSTRUMENTAL_RESEARCHES = "instrumental_researches"
            const val CODE_LABORATORY_RESEARCHES = "laboratory_researches"
            const val CODE_DRUGS = "drugs"
            const val CODE_SPECIALTIES = "specialties"
        }

        class Item(
            val id: Long,
            val name: String,
            val comment: String?
        )
    }

    /**
     * Pairs a code with one text value, unlike Recommendation, which carries a list of items per
     * code.
     */
    class ResultItem(
        val code: String,
        val value: String
    ) {

        companion object {

            const val CODE_CONCLUSION = "conclusion"
            const val CODE_PROBABLE_DIAGNOSIS = "probable_diagnosis"
        }
    }
}
