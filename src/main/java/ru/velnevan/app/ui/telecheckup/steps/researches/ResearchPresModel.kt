/*
 * Row models for the research step list, which the fragment hands to the adapter via setData. Each
 * subclass is one kind of row, and being sealed lets code branch over all kinds. File and
 * LetterOfGuarantee carry a url, which the fragment passes to the presenter's downloadFile when
 * the row is tapped.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches

import androidx.annotation.DrawableRes

sealed class ResearchPresModel {

    class Header(val text: String, val isBold: Boolean) : ResearchPresModel()

    class Laboratory(
        val id:Long,
        val iconUrl: String?,
        val title: String,
        val address: String,
        val workTimeDescription: String
    ) : ResearchPresModel()

    class LetterOfGuarantee(
        val url: String,
        val name: String,
        val extension: String
    ) : ResearchPresModel()

    class AnalysesDescription(val description: String) : ResearchPresModel()

    class Analysis(val title: String) : ResearchPresModel()

    /**
     * iconRes must be a drawable resource id, as its annotation requires.
     */
    class File(
        val id: Long,
        val url: String,
        @DrawableRes val iconRes: Int,
        val name: String,
        val extension: String,
        val date:String,
        val size: String,
        val type:String,
        val isImage: Boolean
    ) : ResearchPresModel()
}
