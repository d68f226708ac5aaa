/*
 * Shows a bottom sheet for a consultation that has started, for the order id passed in its
 * arguments. The order id builds the view model, and the screen observes three of its streams:
 * screen state, whether confirming is allowed, and whether the agreements are accepted. While the
 * state is loading, a loader replaces the order info. Content fills in the doctor and the time,
 * then swaps the info back in. The accept icon sends consent to the view model, and the confirm
 * button opens the chat.
 */
package ru.velnevan.app.ui.consultation_started

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmBottomSheetFragment
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.views.LoaderDrView

class ConsultationStartedPopup : MvvmBottomSheetFragment<ViewModel>() {
    private var bConfirm: TextView? = null
    private var tvConfirm: TextView? = null
    private var lvDoctor: LinearLayout? = null
    private var vgAvatarWrapper: ViewGroup? = null
    private var ivAvatarPlaceholder: ImageView? = null
    private var ivAvatar: ImageView? = null
    private var bAccept: ImageView? = null
    private var tvName: TextView? = null
    private var tvAppointmentDuration: TextView? = null
    private var lvConfirm: LinearLayout? = null
    private var pbLoader: LoaderDrView? = null
    private var vgOrderInfoContainer: ViewGroup? = null

    /**
     * Lazy, so the arguments are read only on first use, which comes after newInstance has stored
     * them; if the key is absent, getLong yields 0.
     */
    private val orderId: Long by lazy { requireArguments().getLong(ARG_ORDER_ID) }

    /**
     * The order id is handed to Koin as a parameter, so the view model is created for this order.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(orderId) }
    override val contentLayoutId: Int = R.layout.p_consultation_started

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bConfirm = view.findViewById(R.id.bConfirm)
        tvConfirm = view.findViewById(R.id.tvConfirm)
        lvDoctor = view.findViewById(R.id.lvDoctor)
        vgAvatarWrapper = view.findViewById(R.id.vgAvatarWrapper)
        ivAvatarPlaceholder = view.findViewById(R.id.ivAvatarPlaceholder)
        ivAvatar = view.findViewById(R.id.ivAvatar)
        bAccept = view.findViewById(R.id.bAccept)
        tvName = view.findViewById(R.id.tvName)
        tvAppointmentDuration = view.findViewById(R.id.tvAppointmentDuration)
        lvConfirm = view.findViewById(R.id.lvConfirm)
        vgOrderInfoContainer = view.findViewById(R.id.vgOrderInfoContainer)
        pbLoader = view.findViewById(R.id.pbLoader)

        bConfirm?.setOnClickListener {
            viewModel.openChat()
        }
        tvConfirm?.setOnClickListener {
            viewModel.showAgreements()
        }
        lvDoctor?.isClickable = false

        // Loading only shows the loader; Content is hidden behind the loader until
        // showConsultation swaps it back.
        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> setLoaderVisibility(true)
                is ScreenState.Content -> showConsultation(state.item)
            }
        }
        observe(viewModel.showAcceptConfirm, ::showAcceptConfirm)
        observe(viewModel.toggleAcceptAgreements, ::toggleAcceptAgreements)
    }

    override fun applyTheme() {
        bConfirm?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
        // The avatar ring is an oval filled with the theme's LEAD1 colour, or the bundled lead_1
        // colour when the theme has none.
        vgAvatarWrapper?.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(
                themeRepository.findColor(ColorCodes.LEAD1) ?: requireContext().getColorCompat(R.color.lead_1)
            )
        }
        ivAvatarPlaceholder?.setTintColor(
            themeRepository.findColor(ColorCodes.LEAD2) ?: requireContext().getColorCompat(R.color.lead_2)
        )
    }

    private fun showConsultation(model: ConsultationPresModel) {
        // Scrolling is locked while the user has not yet accepted, and the close lock receives the
        // accepted flag itself.
        lockScroll(!model.userIdsAccepted)
        lockScreenClose(model.userIdsAccepted)
        ivAvatar?.apply {
            // Clearing first means a null avatar leaves no image from an earlier render.
            setImageDrawable(null)
            if (model.doctor.avatar != null) {
                // The image is requested at 48 dp and cropped to a circle.
                GlideApp.with(context)
                    .load(model.doctor.avatar)
                    .override(48.dp(context))
                    .circleCrop()
                    .into(this)
            }
        }
        // The listener only ever sends true, so consent cannot be withdrawn from this icon.
        bAccept?.setOnClickListener {
            viewModel.changeConsent(true)
        }
        tvName?.text = model.doctor.specializationAndName
        tvAppointmentDuration?.text = model.consultationTime
        // The consent row disappears once the user has accepted.
        lvConfirm?.goneIf(model.userIdsAccepted)
        setLoaderVisibility(false)
    }

    internal fun showAcceptConfirm(value: Boolean) {
        // The view model decides when the confirm button may be pressed.
        bConfirm?.isEnabled = value
    }

    internal fun toggleAcceptAgreements(value: Boolean) {
        // A checked icon marks accepted agreements, and an empty stroked circle marks the
        // opposite.
        if (value) {
            bAccept?.setImageResource(R.drawable.ic_success_3c3c3c)
        } else {
            bAccept?.setImageResource(R.drawable.oval_stroke_2_3c3c3c)
        }
    }

    /**
     * With visible true the info container fades out and the loader fades in, and false does the
     * reverse, each over 150 ms; the peek height is refreshed afterwards because the sheet's
     * content height has changed.
     */
    private fun setLoaderVisibility(visible: Boolean, animationComplete: () -> Unit = {}) {
        goneAndShowAnimation(
            listOf(if (visible) vgOrderInfoContainer else pbLoader),
            listOf(if (visible) pbLoader else vgOrderInfoContainer),
            goneDuration = 150,
            visibleDuration = 150
        ) {
            refreshPeekHeight()
            animationComplete()
        }
    }

    companion object {
        private const val ARG_ORDER_ID = "ARG_ORDER_ID"
        /**
         * The order id goes into the fragment arguments, which survive fragment recreation, rather
         * than into a field.
         */
        fun newInstance(orderId: Long) = ConsultationStartedPopup().apply {
            arguments = Bundle().apply {
                putLong(ARG_ORDER_ID, orderId)
            }
        }
    }
}
