package ru.velnevan.app.widgets.analyzes.groups_analyzes

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class GroupsAnalyzesItem(override val itemData: AnalysisGroupPresModel) : WidgetItem {

	/**
	 * The layout id; fixed for every instance.
	 */
	override val res: Int = R.layout.w_categories_analyzes_item
}
