/*
 * One group's id, picture URL, title and click callback, a no-op until assigned.
 */
package ru.velnevan.app.widgets.analyzes.groups_analyzes

import ru.velnevan.app.base.widgets.ItemData

class AnalysisGroupPresModel(
		val id: Long,
		val picUrl: String,
		val title: String
): ItemData {

	var onClick: (AnalysisGroupPresModel) -> Unit = {}
}
