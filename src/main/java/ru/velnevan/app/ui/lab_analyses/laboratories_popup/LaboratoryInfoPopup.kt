/*
 * Bottom sheet showing one laboratory's details as a widget list. The laboratory id travels in the
 * fragment arguments, and the lazily created presenter reads it from there. The presenter hands
 * items back through showData.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_popup

import android.os.Bundle
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem

class LaboratoryInfoPopup : MvpBottomSheetFragment<Presenter>(), View {
    companion object {
        private const val ARG_LABORATORY_ID: String = "ARG_LABORATORY_ID"

        fun newInstance(labId: Long): LaboratoryInfoPopup {
            val fragment = LaboratoryInfoPopup()

            // A fresh fragment has no arguments, so a bundle carrying the id is created; existing
            // arguments would be kept as they are.
            val args = fragment.arguments ?: Bundle().apply {
                putLong(ARG_LABORATORY_ID, labId)
            }

            fragment.arguments = args

            return fragment
        }
    }

    private lateinit var rvWidget: ListWidget

    /**
     * Being lazy, the arguments are read on first access, after newInstance has set them.
     */
    override val presenter: Presenter by lazy {
        Presenter(
            this,
            requireArguments().getLong(ARG_LABORATORY_ID)
        )
    }

    override val contentLayoutId: Int = R.layout.p_laboratory_info_w

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        // showData uses rvWidget, so it needs initView to have run first, or the lateinit access
        // throws.
        rvWidget = view.findViewById(R.id.rvWidget)
    }

    override fun showData(list: List<WidgetItem>) = rvWidget.setDataHideProgress(list)
}
