/*
 * Carries the ordered list of analysis title models that AnalysisWidget shows.
 */
package ru.velnevan.app.widgets.analyzes.layout

import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.widgets.analyzes.analysis_title.AnalysisTitlePresModel

class AnalyzesData(val list: List<AnalysisTitlePresModel>) : ItemData
