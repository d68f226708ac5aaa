/*
 * Chooses whether a click selects a single item or toggles items.
 */
package ru.velnevan.app.base.dialogs.select_item_popup

enum class SelectionMode {
	SINGLE,
	MULTIPLE
}
