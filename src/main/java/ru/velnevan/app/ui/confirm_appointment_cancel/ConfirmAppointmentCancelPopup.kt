/*
 * Bottom sheet that asks the user to confirm cancelling a doctor appointment. newInstance packs
 * the avatar, name, order id and time into the fragment arguments. Lazy properties read them back
 * and pass them as parameters to the Koin-built view model. initView binds the views and clicks,
 * then follows screenState: Loading toggles the loader, Content fills in the doctor details, and
 * SelectAppointment moves on to the cancellation-reason popup for the same order id. Theme colours
 * come from themeRepository, with colour resources as a fallback.
 */
package ru.velnevan.app.ui.confirm_appointment_cancel

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmBottomSheetFragment
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.select_appointment_cancellation_reason.SelectAppointmentCancellationReasonPopup
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.views.LoaderDrView

class ConfirmAppointmentCancelPopup : MvvmBottomSheetFragment<ViewModel>() {

    companion object {
        private const val ARG_DOCTOR_AVATAR: String = "ARG_DOCTOR_AVATAR"
        private const val ARG_DOCTOR_NAME: String = "ARG_DOCTOR_NAME"
        private const val ARG_ORDER_ID: String = "ARG_ORDER_ID"
        private const val ARG_APPOINTMENT_TIME: String = "ARG_APPOINTMENT_TIME"

        fun newInstance(
            doctorAvatar: String,
            doctorName: String,
            orderId: Long,
            appointmentTime: String
        ): ConfirmAppointmentCancelPopup {
            return ConfirmAppointmentCancelPopup().apply {
                // A newly constructed fragment has null arguments, so this bundle is always built
                // here.
                arguments = arguments ?: Bundle().apply {
                    putString(ARG_DOCTOR_AVATAR, doctorAvatar)
                    putString(ARG_DOCTOR_NAME, doctorName)
                    putLong(ARG_ORDER_ID, orderId)
                    putString(ARG_APPOINTMENT_TIME, appointmentTime)
                }
            }
        }
    }

    override val contentLayoutId: Int = R.layout.p_confirm_appointment_cancel

    /**
     * A missing string falls back to ""; requireArguments throws if the fragment has no arguments
     * bundle at all.
     */
    private val doctorAvatar by lazy { requireArguments().getString(ARG_DOCTOR_AVATAR) ?: "" }
    private val doctorName by lazy { requireArguments().getString(ARG_DOCTOR_NAME) ?: "" }
    /**
     * getLong yields 0 if the key is absent.
     */
    private val orderId by lazy { requireArguments().getLong(ARG_ORDER_ID) }
    private val appointmentTime by lazy { requireArguments().getString(ARG_APPOINTMENT_TIME) ?: "" }

    /**
     * The lambda runs on first access to viewModel, so the lazy argument reads happen then, after
     * newInstance has set the bundle.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(doctorAvatar, doctorName, orderId, appointmentTime) }

    /**
     * All of these are set in initView and used through ?. calls, so an id the layout lacks simply
     * leaves that view untouched.
     */
    private var bClose: ImageView? = null
    private var bCancel: TextView? = null
    private var bConfirm: TextView? = null
    private var vgAvatarWrapper: ViewGroup? = null
    private var ivAvatarPlaceholder: ImageView? = null
    private var ivAvatar: ImageView? = null
    private var tvName: TextView? = null
    private var tvAppointmentDuration: TextView? = null
    private var vgControlsContainer: ViewGroup? = null
    private var pbCancelConsultation: LoaderDrView? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)
        bCancel = view.findViewById(R.id.bCancel)
        bConfirm = view.findViewById(R.id.bConfirm)
        vgAvatarWrapper = view.findViewById(R.id.vgAvatarWrapper)
        ivAvatarPlaceholder = view.findViewById(R.id.ivAvatarPlaceholder)
        ivAvatar = view.findViewById(R.id.ivAvatar)
        tvName = view.findViewById(R.id.tvName)
        tvAppointmentDuration = view.findViewById(R.id.tvAppointmentDuration)
        vgControlsContainer = view.findViewById(R.id.vgControlsContainer)
        pbCancelConsultation = view.findViewById(R.id.pbCancelConsultation)

        // Close and Cancel both just go back; only Confirm reaches the view model.
        bClose?.setOnClickListener { onBackPressed() }
        bCancel?.setOnClickListener { onBackPressed() }
        bConfirm?.setOnClickListener { viewModel.confirm() }

        // The observer drives the whole screen. Confirm feeds back here as Loading, Content or
        // SelectAppointment.
        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> setCancelConsultationLoaderVisibility(visible = it.loader)
                is ScreenState.Content -> refreshInfo(it.item)
                is ScreenState.SelectAppointment -> showSelectAppointmentScreen()
            }
        }
    }

    override fun applyTheme() {
        bCancel?.setThemeBackground(themeRepository, ColorCodes.LEAD1, ColorCodes.COAL2)
        bConfirm?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)

        // Draws an oval fill behind the avatar in the theme's LEAD1 colour, or R.color.lead_1 when
        // the theme has no such colour.
        vgAvatarWrapper?.let { view ->
            view.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(themeRepository.findColor(ColorCodes.LEAD1) ?: getColorCompat(requireContext(), R.color.lead_1))
            }
        }

        ivAvatarPlaceholder?.setTintColor(
            themeRepository.findColor(ColorCodes.LEAD2) ?: getColorCompat(requireContext(), R.color.lead_2)
        )
    }

    private fun refreshInfo(model: DoctorAppointmentPresModel) {
        ivAvatar?.let {
            // The old image is cleared first, so a model with a null avatar shows an empty view
            // rather than the previous doctor's picture.
            it.setImageDrawable(null)
            if (model.doctorAvatar != null) {
                // Glide loads only for a non-null avatar, sized to 48 dp converted to pixels for
                // this context and cropped to a circle.
                GlideApp.with(it.context)
                    .load(model.doctorAvatar)
                    .override(dp(48, it.context))
                    .circleCrop()
                    .into(it)
            }
        }

        tvName?.text = model.doctorName
        tvAppointmentDuration?.text = model.appointmentTime

        // Showing content also hides the loader, so any loading indicator ends once details
        // arrive.
        setCancelConsultationLoaderVisibility(false, {})
    }

    @Suppress("SameParameterValue")
    private fun setCancelConsultationLoaderVisibility(
        visible: Boolean,
        onAnimationComplete: () -> Unit = {}
    ) {
        // For visible = true, nothing is hidden and the loader is shown. For false, the loader is
        // hidden and nothing is shown.
        val viewsToHide = if (visible) listOf() else listOf(pbCancelConsultation)
        val viewsToShow = if (visible) listOf(pbCancelConsultation) else listOf()
        // Fades out over 150 ms, then in over 150 ms. Peek height is recomputed only after the
        // animation, once the sheet's content height has settled.
        goneAndShowAnimation(viewsToHide, viewsToShow, goneDuration = 150, visibleDuration = 150) {
            refreshPeekHeight()
            // Callers run their follow-up here, only after the peek height has been refreshed.
            onAnimationComplete()
        }
    }

    private fun showSelectAppointmentScreen() {
        // Screens are closed back to MainScreen before the reason popup for this order id is
        // shown.
        screensManager.closeUntil(MainScreen::class.java)
        screensManager.showScreen(
            SelectAppointmentCancellationReasonPopup.newInstance(orderId)
        )
    }
}
