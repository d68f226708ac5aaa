/*
 * Full-screen fragment that shows one HTML description passed in at creation, with a back button
 * that hands closing to the presenter. The text travels only through the fragment arguments:
 * newInstance stores it under ARG_CONTENT, and initView reads it back when the view is built.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches.analyses_description

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.utils.setHtmlText

class AnalysesDescriptionScreen : MvpFragment<Presenter>(), View {

    /**
     * MVP
     */
    override val presenter: Presenter by lazy { Presenter(this) }

    override val layout: Int = R.layout.s_analyses_description

    /**
     * Views
     */
    private var bBack: ImageView? = null
    private var tvContent: TextView? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        tvContent = view.findViewById(R.id.tvContent)

        bBack?.setOnClickListener { presenter.closeScreen() }
        // requireArguments throws if the fragment has no arguments, so the screen must be created
        // through newInstance rather than the bare constructor.
        tvContent?.setHtmlText(requireArguments().getString(ARG_CONTENT))
    }

    companion object {

        private const val ARG_CONTENT = "ARG_CONTENT"

        fun newInstance(content: String): AnalysesDescriptionScreen = AnalysesDescriptionScreen().apply {
            // On a freshly constructed fragment the arguments are null, so a new Bundle holding
            // the content is attached.
            arguments = arguments ?: Bundle().apply {
                putString(ARG_CONTENT, content)
            }
        }
    }
}
