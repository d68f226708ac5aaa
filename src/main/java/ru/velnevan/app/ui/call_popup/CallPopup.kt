/*
 * Bottom sheet that shows a call card's texts once its view model delivers them, with a
 * full-screen loader shown until then. newInstance puts the card id into the arguments; callCardId
 * reads it lazily and passes it to the Koin-built view model, so the fragment has to be created
 * through newInstance. initView binds the views and observes screenState. Loading shows the
 * loader. Content fills the texts, sets visibility from phone and subtitle, wires the call button
 * and hides the loader.
 */
package ru.velnevan.app.ui.call_popup

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmBottomSheetFragment
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setHtmlText
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class CallPopup : MvvmBottomSheetFragment<ViewModel>() {
    override val contentLayoutId = R.layout.p_call
    /**
     * The lambda runs when viewModel is first accessed, so callCardId, and thus arguments, must be
     * available by then.
     */
    override val viewModel: ViewModel by viewModel {
        parametersOf(
            callCardId
        )
    }
    companion object {
        private const val ARG_ID = "ARG_ID"
        fun newInstance(id: Long): CallPopup {
            return CallPopup().apply {
                arguments = bundleOf(
                    ARG_ID to id
                )
            }
        }
    }
    private var tvTitle: TranslatableTextDrView? = null
    private var bClose: DrImageView? = null
    private var tvSubTitle: TranslatableTextDrView? = null
    private var tvDescription: TranslatableTextDrView? = null
    private var bAmbulanceCall: AppCompatImageView? = null
    private var tvButton: TranslatableTextDrView? = null
    private var vgContent: LinearLayout? = null
    private var vgFullScreenLoader: LoaderDrView? = null
    /**
     * requireArguments throws if no arguments were set; a bundle without ARG_ID yields getLong's
     * default of 0.
     */
    private val callCardId by lazy { requireArguments().getLong(ARG_ID) }
    override fun initView(view: View, savedInstanceState: Bundle?) {
        tvTitle = view.findViewById(R.id.tvTitle)
        bClose = view.findViewById(R.id.bClose)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        tvDescription = view.findViewById(R.id.tvDescription)
        bAmbulanceCall = view.findViewById(R.id.bAmbulanceCall)
        tvButton = view.findViewById(R.id.tvButton)
        vgContent = view.findViewById(R.id.vgContent)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)
        bClose?.setOnClickListener { onBackPressed() }
        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> showLoader()
                is ScreenState.Content ->  showCallPopupText(state.item)
            }
        }
    }
    private fun showLoader() {
        goneAndShowAnimation(goneViews = listOf<View?>(), visibleViews = listOf<View?>(vgFullScreenLoader))
    }
    private fun showCallPopupText(model: CallPresModel) {
        tvTitle?.setHtmlText(model.title)
        tvSubTitle?.setHtmlText(model.subTitle)
        tvDescription?.setHtmlText(model.description)
        tvButton?.setHtmlText(model.buttonText)
        // Hidden when null or empty; a null phone hides both the call icon and its label, while
        // the title and description stay shown.
        tvSubTitle?.goneIf(model.subTitle.isNullOrEmpty())
        bAmbulanceCall?.goneIf(model.phone.isNullOrEmpty())
        tvButton?.goneIf(model.phone.isNullOrEmpty())
        // The icon may only be hidden rather than disabled, so phone is checked for null again and
        // onCall only ever gets a non-null number.
        bAmbulanceCall?.setOnClickListener {
            model.phone?.let {
                viewModel.onCall(it)
            }
        }
        goneAndShowAnimation(
            goneViews = listOf<View?>(vgFullScreenLoader),
            visibleViews = listOf<View?>()
        )
        // Runs after all visibility changes, so the peek height is measured against the final
        // content.
        refreshPeekHeight()
    }
}
