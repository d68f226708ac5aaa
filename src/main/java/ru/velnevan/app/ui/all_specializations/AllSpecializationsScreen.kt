/*
 * Shows a searchable list of specializations. Every text change in etSearch is passed to the view
 * model's changeSearchPhrase, and the list widget is redrawn from screenState. Loading puts the
 * widget into its progress mode, while Content replaces its items and hides the progress. The back
 * button closes the top screen through screensManager.
 */
package ru.velnevan.app.ui.all_specializations

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.views.TranslatedEditTextDrView

class AllSpecializationsScreen :
    MvvmScreen<ViewModel>(R.layout.s_all_specializations) {

    /**
     * Filled in initView; the safe calls below do nothing for any view that findViewById did not
     * find.
     */
    private var bBack: ImageView? = null
    private var etSearch: TranslatedEditTextDrView? = null
    private var rvSpecializations: ListWidget? = null

    override val viewModel: ViewModel by viewModel()


    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        etSearch = view.findViewById(R.id.etSearch)
        rvSpecializations = view.findViewById<ListWidget>(R.id.rvSpecializations)

        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Sends the whole current text after every edit, including empty text when the field
            // is cleared.
            override fun afterTextChanged(s: Editable?) {
                viewModel.changeSearchPhrase(s.toString())
            }
        })

        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> refreshSpecializations(state.items)
            }
        }
    }

    /**
     * Passes the items from Content to the widget and hides its progress in the same call.
     */
    private fun refreshSpecializations(items: List<WidgetItem>) {
        rvSpecializations?.setDataHideProgress(items)
    }

    private fun handleScreenStateLoading() {
        rvSpecializations?.setProgressAndItems(true)
    }

}
