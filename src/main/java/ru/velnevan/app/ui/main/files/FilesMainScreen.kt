/*
 * Fragment for the file list screen that connects the back, add, sort and type filter buttons and
 * the search field to its Presenter. It receives ready-made list items through View.refreshFiles.
 * Search text goes to the presenter after every edit, while Done or Enter only hides the keyboard.
 * The back button is shown only when newInstance was given true.
 */
package ru.velnevan.app.ui.main.files

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.views.SearchInputFileView

class FilesMainScreen: MvpFragment<Presenter>(), View {
    private var bBack: ImageView? = null
    private var rvFileList: ListWidget? = null
    private var etSearch: SearchInputFileView? = null
    private var bAddFile: TextView? = null
    private var bSort: ImageView? = null
    private var bTypeFilter: ImageView? = null
    /**
     * Created on first use, passing this fragment as the presenter's View.
     */
    override val presenter: Presenter by lazy { Presenter(this) }

    override val layout = R.layout.s_main_files

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        rvFileList = view.findViewById(R.id.rvFileList)
        bAddFile = view.findViewById(R.id.bAddFile)
        etSearch = view.findViewById(R.id.etSearch)
        bSort = view.findViewById(R.id.bSort)
        bTypeFilter = view.findViewById(R.id.bTypeFilter)

        // Hidden when the argument is missing or false, so only an explicit true shows it.
        bBack?.goneIf(arguments?.getBoolean(ARG_BACK_BUTTON_VISIBLE, false) != true)
        bBack?.setOnClickListener {
            presenter.closeScreen()
        }

        bAddFile?.setOnClickListener {
            presenter.addFile()
        }

        etSearch?.input?.also { etSearch ->
            etSearch.changeHintTranslationCode("files.list.search.placeholder")
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
                // Runs after every edit, including deletions, so the presenter filters on each
                // keystroke and also gets the empty text once the field is cleared.
                override fun afterTextChanged(s: Editable?) {
                    presenter.applyFilter(s.toString())
                }
            })
            etSearch.setOnEditorActionListener { _, actionId, event ->
                if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftwareKeyboard()
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the keyboard is hidden.
                false
            }
        }

        // Stays disabled until refreshFiles delivers the first list, so sorting and filtering
        // cannot start before data exists.
        bSort?.isEnabled = false
        bSort?.setOnClickListener {
            presenter.sort()
        }

        bTypeFilter?.isEnabled = false
        bTypeFilter?.setOnClickListener {
            presenter.showFileTypeFilter()
        }
    }

    override fun applyTheme() {
        bAddFile?.setThemeBackground(themeRepository, ColorCodes.LEAD1, ColorCodes.COAL2)
    }

    override fun refreshFiles(list: List<WidgetItem>) {
        // Sets the new items, then re-enables the sort and type filter buttons that initView
        // disabled.
        rvFileList?.setDataHideProgress(list)
        bSort?.isEnabled = true
        bTypeFilter?.isEnabled = true
    }

    companion object {
        private const val ARG_BACK_BUTTON_VISIBLE = "ARG_BACK_BUTTON_VISIBLE"

        fun newInstance(isBackButtonAvailable: Boolean? = null): FilesMainScreen {
            val fragment = FilesMainScreen()
            // A new fragment has no arguments, so a fresh Bundle is created; when
            // isBackButtonAvailable is null the key is left out and initView treats it as false.
            val args = fragment.arguments ?: Bundle().apply {
                isBackButtonAvailable?.let { putBoolean(ARG_BACK_BUTTON_VISIBLE, it) }
            }
            fragment.arguments = args

            return fragment
        }
    }
}
