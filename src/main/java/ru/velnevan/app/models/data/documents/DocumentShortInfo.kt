package ru.velnevan.app.models.data.documents

import com.google.gson.annotations.SerializedName

/**
 * List entry; Gson fills id from JSON "publicId" and title from "name".
 */
class DocumentShortInfo(
    @SerializedName("publicId")
    val id: String,

    /**
     * Партнер
     */
    val partnerId: Long?,

    /**
     * Наименование документа
     */
    @SerializedName("name")
    val title: String,

    /**
     * Путь до файла документа
     */
    val url: String?,

    /**
     * Версия
     */
    val versionId: Long?,

    /**
     * Код типа документа
     */
    val type: String
)
