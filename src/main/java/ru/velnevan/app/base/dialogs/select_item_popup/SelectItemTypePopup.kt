/*
 * A bottom-sheet dialog that lists DialogItem rows and reports choices through three callbacks.
 * newInstance stores the title, button texts, selection mode and cancel visibility in the
 * arguments, and the lazy presenter reads the mode from them. mapData builds the rows, and each
 * click goes to Presenter.selectItem. That call pushes the updated list back through
 * setDialogItemList, which rebuilds the rows.
 */
package ru.velnevan.app.base.dialogs.select_item_popup

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.item.SelectTitleItemWidget

class SelectItemTypePopup : MvpBottomSheetFragment<Presenter>(), View {

	companion object {
		private const val ARG_TITLE: String = "ARG_TITLE"
		private const val ARG_NEUTRAL_BUTTON_TEXT: String = "ARG_NEUTRAL_BUTTON_TEXT"
		private const val ARG_ACCENT_BUTTON_TEXT: String = "ARG_ACCENT_BUTTON_TEXT"
		private const val ARG_CANCEL_BUTTON_VISIBLE: String = "ARG_CANCEL_BUTTON_VISIBLE"
		private const val ARG_SELECTION_MODE_NAME: String = "ARG_SELECTION_MODE_NAME"

		fun newInstance(
			title: String? = null,
			neutralButtonText: String? = null,
			accentButtonText: String? = null,
			selectionMode: SelectionMode,
			cancelButtonVisible: Boolean = true,
		): SelectItemTypePopup {
			return SelectItemTypePopup().apply {
				// Only non-null texts are stored, so initView keeps the layout's own text for the
				// missing ones.
				if (arguments == null) {
					arguments = Bundle().apply {
						title?.let { putString(ARG_TITLE, it) }
						neutralButtonText?.let { putString(ARG_NEUTRAL_BUTTON_TEXT, it) }
						accentButtonText?.let { putString(ARG_ACCENT_BUTTON_TEXT, it) }
						putString(ARG_SELECTION_MODE_NAME, selectionMode.name)
						putBoolean(ARG_CANCEL_BUTTON_VISIBLE, cancelButtonVisible)
					}
				}
			}
		}
	}

	override val contentLayoutId = R.layout.p_base_select_item_dialog

	private var tvTitle: TextView? = null
	private var bCancel: TextView? = null
	private var bConfirm: TextView? = null
	private var bClose: ImageView? = null
	private var rvFileTypes: ListWidget? = null

	/**
	 * The callbacks default to no-ops, so a callback that is never assigned is simply skipped.
	 */
	var onConfirm: ((dialogItems: List<DialogItem>) -> Unit) = {}
	var onReset: ((dialogItems: List<DialogItem>) -> Unit) = {}
	var onItemSelect: ((dialogItem: DialogItem) -> Unit) = {}

	override val presenter: Presenter by lazy {
		// Without arguments the mode falls back to MULTIPLE. With arguments, the mode name must be
		// present, or the !! throws.
		var selectionMode = SelectionMode.MULTIPLE
		if (arguments != null) {
			selectionMode = SelectionMode.valueOf(requireArguments().getString(ARG_SELECTION_MODE_NAME)!!)
		}
		Presenter(this, selectionMode)
	}

	override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
		tvTitle = view.findViewById(R.id.tvTitle)
		bCancel = view.findViewById(R.id.bCancel)
		bConfirm = view.findViewById(R.id.bConfirm)
		bClose = view.findViewById(R.id.bClose)
		rvFileTypes = view.findViewById(R.id.rvFileTypes)

		arguments?.getString(ARG_TITLE)?.let { tvTitle?.text = it }
		arguments?.getString(ARG_NEUTRAL_BUTTON_TEXT)?.let { bCancel?.text = it }
		arguments?.getString(ARG_ACCENT_BUTTON_TEXT)?.let { bConfirm?.text = it }

		bClose?.setOnClickListener { presenter.closeScreen() }
		// requireArguments throws when the fragment has no arguments.
		bCancel?.goneIf(!requireArguments().getBoolean(ARG_CANCEL_BUTTON_VISIBLE))
		bConfirm?.setOnClickListener {
			// Reports only the items whose select flag is set, then closes the dialog.
			onConfirm(presenter.getSelectedItems())
			presenter.closeScreen()
		}
		bCancel?.setOnClickListener {
			// The reset runs first, so onReset receives the default selection. The dialog stays
			// open.
			presenter.reset()
			onReset(presenter.getSelectedItems())
		}
	}

	override fun applyTheme() {
		bCancel?.setThemeBackground(themeRepository, ColorCodes.LEAD1, ColorCodes.COAL2)
		bConfirm?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
	}

	override fun setDialogItemList(dialogItems: List<DialogItem>) {
		// The list goes through the presenter so that it is stored, and the first list is captured
		// as the default, before mapData rebuilds the rows. The peek height is refreshed
		// afterwards.
		presenter.setItems(dialogItems)
		refreshPeekHeight()
	}

	override fun mapData(dialogItems: List<DialogItem>) {
		// Each click updates the presenter's selection before notifying the caller with the
		// clicked item.
		rvFileTypes?.setDataHideProgress(dialogItems.map { dialogItem ->
			dialogItem.onClick = {
				presenter.selectItem(it)
				onItemSelect(it)
			}
			SelectTitleItemWidget(dialogItem)
		})
	}
}
