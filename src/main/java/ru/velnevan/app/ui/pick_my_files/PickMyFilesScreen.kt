/*
 * Lets the user pick files, with a search field, sort, type-filter and send controls, and
 * delegates all logic to a Presenter. The fragment is built through newInstance, which stores an
 * optional chat-assistant flag in its arguments. The presenter reads that flag when first used.
 * initView binds the widgets and forwards every click and each search-text change to the
 * presenter. The presenter pushes results back through the View interface: the rendered list, the
 * selected-count text, and whether the count and send button show.
 */
package ru.velnevan.app.ui.pick_my_files

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import org.koin.android.ext.android.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.SearchInputFileView

class PickMyFilesScreen : MvpFragment<Presenter>(), View {

    companion object {
        private const val ARG_CHAT_ASSISTANT = "ARG_CHAT_ASSISTANT"

        fun newInstance(
            chatAssistant: Boolean? = null
        ): PickMyFilesScreen {
            return PickMyFilesScreen().apply {
                // A newly built fragment has null arguments, so a fresh Bundle is made. The key is
                // written only when chatAssistant is non-null, so passing null leaves it absent
                // and the presenter later reads false.
                arguments = arguments ?: Bundle().apply {
                    chatAssistant?.let { putBoolean(ARG_CHAT_ASSISTANT, it) }
                }
            }
        }
    }

    private val translationsRepository by inject<TranslationsRepository>()

    /**
     * Lazy, so the arguments set in newInstance are read on first use rather than at construction.
     * getBoolean already yields false for a missing key; the elvis covers only null arguments.
     */
    override val presenter by lazy {
        Presenter(
            this,
            arguments?.getBoolean(ARG_CHAT_ASSISTANT) ?: false
        )
    }

    override val layout = R.layout.s_pick_my_files

    private var tvCancel: TextView? = null
    private var etSearch: SearchInputFileView? = null
    private var bSort: ImageView? = null
    private var bTypeFilter: ImageView? = null
    private var bSend: TextView? = null
    private var rvFiles: ListWidget? = null
    private var tvSelectedCount: TextView? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        with(view) {
            tvCancel = findViewById(R.id.tvCancel)
            etSearch = findViewById(R.id.etSearch)
            bSort = findViewById(R.id.bSort)
            bTypeFilter = findViewById(R.id.bTypeFilter)
            bSend = findViewById(R.id.bSend)
            rvFiles = findViewById(R.id.rvFiles)
            tvSelectedCount = findViewById(R.id.tvSelectedCount)
        }
        tvCancel?.setOnClickListener {
            presenter.closeScreen()
        }
        // input is reached through a safe call but passed with plain let, so editText can still be
        // null here; each use below guards with ?.
        etSearch?.input.let { editText ->
            editText?.changeHintTranslationCode(translationsRepository.findTranslationInCache("chat.pick.file.search"))
            editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // The whole current text is sent after every edit, so the presenter sees each
                // intermediate phrase (typing "doc" sends "d", "do", "doc").
                override fun afterTextChanged(s: Editable?) {
                    presenter.changeSearchPhrase(s.toString())
                }
            })
        }
        bSort?.setOnClickListener {
            presenter.toggleSort()
        }
        bTypeFilter?.setOnClickListener {
            presenter.showFileTypeFilter()
        }
        bSend?.setOnClickListener {
            presenter.sendFiles()
        }
    }

    override fun refreshFilesView(list: List<WidgetItem>) {
        rvFiles?.setDataHideProgress(list)
    }

    /**
     * The count arrives already formatted as a String; the presenter decides its wording.
     */
    override fun refreshSelectedFilesCount(count: String) {
        tvSelectedCount?.text = count
    }

    /**
     * The visible flag is inverted for goneIf, so passing false hides the counter.
     */
    override fun setSelectedFilesCountViewVisibility(visible: Boolean) {
        tvSelectedCount?.goneIf(!visible)
    }

    override fun setSendButtonVisibility(visible: Boolean) {
        bSend?.goneIf(!visible)
    }
}
