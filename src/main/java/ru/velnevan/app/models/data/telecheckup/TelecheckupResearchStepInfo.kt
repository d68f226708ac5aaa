/*
 * Data for a research step in which every field is nullable: preparation text, researches,
 * analysis files, a guarantee-letter file, laboratory and description.
 */
package ru.velnevan.app.models.data.telecheckup

import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.data.labaratory.Laboratory

class TelecheckupResearchStepInfo(val analysisPrepareInfo: String?,
                                  val researches: List<ResearchInfo>?,
                                  val analysesFiles: List<FileMetadata>?,
                                  val guaranteeLetter: FileMetadata?,
                                  val laboratory: Laboratory?,
                                  val description: String?) {
    /**
     * A minimal research entry with only an id and a title.
     */
    class ResearchInfo(val id: Long,
                       val title: String)
}
