/*
 * Bottom sheet where the user types a free-text cancellation reason for one order and submits it.
 * The order id goes in through the fragment arguments and comes out again when the presenter is
 * first used. Click handlers only forward to presenter methods, and the view holds no state of its
 * own beyond its widget references.
 */
package ru.velnevan.app.ui.denote_appointment_cancellation_reason

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground

class DenoteAppointmentCancellationReasonPopup : MvpBottomSheetFragment<Presenter>(), View {
    override val contentLayoutId = R.layout.p_denote_appointment_cancellation_reason
    /**
     * Lazy, so the arguments are read on first use. requireArguments throws if the fragment was
     * not created through newInstance or had no arguments set.
     */
    override val presenter: Presenter by lazy { Presenter(this, requireArguments().getLong(ARG_ORDER_ID)) }
    private var bBack: ImageView? = null
    private var bClose: ImageView? = null
    private var bAnswer: TextView? = null
    private var etAnswer: EditText? = null

    companion object {
        private const val ARG_ORDER_ID = "ARG_ORDER_ID"

        /**
         * The only place ARG_ORDER_ID is written; the presenter reads it back.
         */
        fun newInstance(orderId: Long): DenoteAppointmentCancellationReasonPopup {
            val fragment = DenoteAppointmentCancellationReasonPopup()
            val args = Bundle().apply {
                putLong(ARG_ORDER_ID, orderId)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        bClose = view.findViewById(R.id.bClose)
        bAnswer = view.findViewById(R.id.bAnswer)
        etAnswer = view.findViewById(R.id.etAnswer)

        // The back and close buttons do the same thing.
        bBack?.setOnClickListener {
            presenter.closeScreen()
        }

        bClose?.setOnClickListener {
            presenter.closeScreen()
        }

        bAnswer?.setOnClickListener {
            // The text is passed as typed, blank included; no check is made here.
            presenter.answer(etAnswer?.text.toString())
        }

    }

    override fun applyTheme() {
        bAnswer?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

}
