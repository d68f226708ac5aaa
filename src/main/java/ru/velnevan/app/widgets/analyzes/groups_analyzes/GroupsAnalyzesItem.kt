package ru.velnevan.app.widgets.analyzes.groups_analyzes

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class GroupsAnalyzesItem(private val itemData: AnalysisGroupPresModel) : WidgetItem {

	/**
	 * The layout id returned by getRes; fixed for every instance.
	 */
	private val res: Int = R.layout.w_categories_analyzes_item

	override fun getRes(): Int {
		return res
	}

	override fun getItemData(): AnalysisGroupPresModel {
		return itemData
	}
}
