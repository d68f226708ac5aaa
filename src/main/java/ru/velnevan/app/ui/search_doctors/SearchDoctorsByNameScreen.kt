/*
 * A fragment for finding doctors by name. Each text edit is sent to the presenter as a filter
 * phrase, and the presenter pushes back list items or a not-found message through View. An
 * optional telecheckup step id goes through the fragment arguments into the presenter, which is
 * built lazily on first access. initView must run before the list callbacks can show anything;
 * until then the view fields are null and the updates are skipped.
 */
package ru.velnevan.app.ui.search_doctors

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import org.koin.android.ext.android.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.showSoftwareKeyboard
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.SearchInputDrView

class SearchDoctorsByNameScreen : MvpFragment<Presenter>(), View {

    companion object {
        private const val ARG_TELECHECKUP_STEP_ID = "ARG_TELECHECKUP_STEP_ID"

        fun newInstance(
            telecheckupStepId: Long? = null
        ) = SearchDoctorsByNameScreen().apply {
            // Reuses a bundle that is already attached, if there is one, so earlier arguments are
            // kept.
            val arguments = arguments ?: Bundle()

            // The key is written only for a non-null id, so newInstance() leaves it absent.
            telecheckupStepId?.let {
                arguments.putLong(ARG_TELECHECKUP_STEP_ID, telecheckupStepId)
            }

            setArguments(arguments)
        }
    }

    override val presenter: Presenter by lazy {
        // Bundle.getLong returns 0 for a missing key, and takeIf turns 0 or any negative value
        // into null. For example, newInstance() gives null and newInstance(5) gives 5.
        Presenter(
            view = this,
            telecheckupStepId = arguments?.getLong(ARG_TELECHECKUP_STEP_ID)?.takeIf { it > 0 }
        )
    }
    override val layout = R.layout.s_search_doctors_by_name

    /**
     * Koin resolves the repository on first use, with synchronized lazy initialization.
     */
    private val translationsRepository by inject<TranslationsRepository>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    /**
     * These stay null until initView assigns them, which is why every access goes through a safe
     * call.
     */
    private var vgToolbar: LinearLayout? = null
    private var bBack: DrImageView? = null
    private var etSearch: SearchInputDrView? = null
    private var rvDoctors: ListWidget? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        vgToolbar = view.findViewById(R.id.vgToolbar)
        bBack = view.findViewById(R.id.bBack)
        etSearch = view.findViewById(R.id.etSearch)
        rvDoctors = view.findViewById(R.id.rvDoctors)

        bBack?.setOnClickListener {
            presenter.closeScreen()
        }

        etSearch?.let { search ->
            search.input?.let { input ->
                input.hint = translationsRepository.findTranslationInCache(
                    key = "doctor.search.placeholder"
                )

                input.addTextChangedListener(object : TextWatcher {

                    // This fires after every edit with the full current text, so the presenter
                    // refilters on each keystroke rather than on submit.
                    override fun afterTextChanged(text: Editable?) {
                        presenter.applyFilter(
                            filterPhrase = text.toString()
                        )
                    }

                    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                })

                // Focus is requested first so the keyboard opens for this input.
                input.requestFocus()
                showSoftwareKeyboard(view = input)
            }
        }
    }

    override fun refreshDoctors(list: List<WidgetItem>) {
        rvDoctors?.setDataHideProgress(
            list = list
        )
    }

    /**
     * The not-found text comes from the presenter and is shown by the list widget in place of
     * items.
     */
    override fun setDoctorsNotFound(text: String) {
        rvDoctors?.emptyItemsMessage(
            text = text
        )
    }

}
