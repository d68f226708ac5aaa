/*
 * Holds the separate text sections that make up an analysis description.
 */
package ru.velnevan.app.models.data.analyzes

import com.google.gson.annotations.SerializedName

class Description(
    @SerializedName("descriptionAnalyze")
    val analyses: String? = null,
    @SerializedName("descriptionWhenToGetTested")
    val tested: String? = null,
    @SerializedName("descriptionPreparationForResearch")
    val research: String? = null,
    @SerializedName("descriptionContraindicationsAndRestrictions")
    val contAndRest: String? = null,
    @SerializedName("descriptionInterpretationOfAnalyzes")
    val interOfAnalyses: String? = null
)
