/*
 * Shows a bottom sheet that asks the user to confirm an appeal, listing the patient, doctor,
 * clinic and price, with Yes and No buttons. The creationAppeal factory puts a ConfirmHandling
 * into the fragment arguments. A lazy property reads it back and hands it to the Koin-built
 * ViewModel. initView binds the views, wires the buttons and observes screenState. A Loading state
 * shows the loader, and a Content state fills the four info sections and then swaps the loader out
 * for the info container.
 */
package ru.velnevan.app.ui.confirm_create_appeal

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmBottomSheetFragment
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.creation_appeal.ConfirmHandling
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class ConfirmCreateAppealPopup : MvvmBottomSheetFragment<ViewModel>() {

    companion object {

        // ARGS
        private const val ARG_CONFIRM_HANDLING = "ARG_CONFIRM_HANDLING"

        /**
         * This is the intended way to create the popup, because confirmHandling is read back from
         * these arguments. The value goes in through bundleOf and comes out through
         * getSerializable, so ConfirmHandling has to stay Serializable.
         */
        fun creationAppeal(
            confirmHandling: ConfirmHandling
        ) = ConfirmCreateAppealPopup().apply {
            arguments = bundleOf(
                ARG_CONFIRM_HANDLING to confirmHandling
            )
        }
    }

    // REGION ARGS

    private val confirmHandling: ConfirmHandling by lazy {
        // This is first read when the ViewModel is built. The cast is to a non-null type, so
        // arguments without this key make the read fail rather than give null.
        arguments?.getSerializable(ARG_CONFIRM_HANDLING) as ConfirmHandling
    }

    // ENDREGION

    // REGION MVVM

    override val viewModel: ViewModel by viewModel {
        // The ViewModel gets the same ConfirmHandling at construction. Any data it publishes
        // through screenState is produced from this value.
        parametersOf(
            confirmHandling
        )
    }

    override val contentLayoutId: Int = R.layout.p_confirm_create_appeal

    // ENDREGION

    //  REGION VIEW

    private var bClose: DrImageView? = null

    /**
     * This view and vgOrderInfoContainer are always shown one at a time, and setLoaderVisibility
     * swaps them.
     */
    private var pbLoader: LoaderDrView? = null

    // ORDER INFO CONTAINER
    private var vgOrderInfoContainer: FrameLayout? = null

    // INFO PATIENT
    private var vgConsultationInfo: LinearLayout? = null
    private var vgPatientWrapper: FrameLayout? = null
    private var ivPatientPlaceholder: AppCompatImageView? = null
    private var ivPatient: AppCompatImageView? = null
    private var tvNamePatient: TranslatableTextDrView? = null
    private var tvPatient: TranslatableTextDrView? = null
    // INFO DOCTOR
    private var vgDoctorWrapper: FrameLayout? = null
    private var ivDoctorPlaceholder: AppCompatImageView? = null
    private var tvNameDoctor: TranslatableTextDrView? = null
    private var tvDoctor: TranslatableTextDrView? = null
    // INFO CLINIC
    private var vgClinicWrapper: FrameLayout? = null
    private var ivClinicPlaceholder: AppCompatImageView? = null
    private var ivClinic: AppCompatImageView? = null
    private var tvNameClinic: TranslatableTextDrView? = null
    private var tvClinic: TranslatableTextDrView? = null
    // INFO PAY
    private var vgPriceWrapper: FrameLayout? = null
    private var ivPricePlaceholder: AppCompatImageView? = null
    private var tvPrice: TranslatableTextDrView? = null
    private var tvTitlePrice: TranslatableTextDrView? = null

    private var bCreateOrderNo: TranslatableTextDrView? = null
    private var bCreateOrderYes: TranslatableTextDrView? = null

    /**
     * Every view field stays null until this runs, which is why all later access goes through safe
     * calls.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        bClose = view.findViewById(R.id.bClose)

        pbLoader = view.findViewById(R.id.pbLoader)

        vgOrderInfoContainer = view.findViewById(R.id.vgOrderInfoContainer)

        vgConsultationInfo = view.findViewById(R.id.vgConsultationInfo)

        vgPatientWrapper = view.findViewById(R.id.vgPatientWrapper)
        ivPatientPlaceholder = view.findViewById(R.id.ivPatientPlaceholder)
        ivPatient = view.findViewById(R.id.ivPatient)
        tvNamePatient = view.findViewById(R.id.tvNamePatient)
        tvPatient = view.findViewById(R.id.tvPatient)

        vgDoctorWrapper = view.findViewById(R.id.vgDoctorWrapper)
        ivDoctorPlaceholder = view.findViewById(R.id.ivDoctorPlaceholder)
        tvNameDoctor = view.findViewById(R.id.tvNameDoctor)
        tvDoctor = view.findViewById(R.id.tvDoctor)

        vgClinicWrapper = view.findViewById(R.id.vgClinicWrapper)
        ivClinicPlaceholder = view.findViewById(R.id.ivClinicPlaceholder)
        ivClinic = view.findViewById(R.id.ivClinic)
        tvNameClinic= view.findViewById(R.id.tvNameClinic)
        tvClinic = view.findViewById(R.id.tvClinic)

        vgPriceWrapper = view.findViewById(R.id.vgPriceWrapper)
        ivPricePlaceholder = view.findViewById(R.id.ivPricePlaceholder)
        tvPrice = view.findViewById(R.id.tvPrice)
        tvTitlePrice = view.findViewById(R.id.tvTitlePrice)

        bCreateOrderNo = view.findViewById(R.id.bCreateOrderNo)
        bCreateOrderYes = view.findViewById(R.id.bCreateOrderYes)

        // The close icon and the No button do the same thing: they close the top screen without
        // touching the ViewModel.
        bClose?.setOnClickListener {
            screensManager.closeTopScreen()
        }
        bCreateOrderNo?.setOnClickListener {
            screensManager.closeTopScreen()
        }
        // Yes only asks the ViewModel to start the consultation. The popup does not close itself
        // in this handler.
        bCreateOrderYes?.setOnClickListener {
            viewModel.startConsultation()
        }

        // Only Loading and Content change the UI. Any other state leaves whatever view is
        // currently visible.
        observe(viewModel.screenState) { contentState ->
            when(contentState) {
                is ScreenState.Loading -> {
                    setLoaderVisibility(true)
                }
                is ScreenState.Content -> {
                    refreshConfirmOrderInfo(contentState.item)
                }
                else -> {
                    // no-op
                }
            }
        }
    }

    /**
     * The buttons, wrappers and placeholder icons are themed. The loaded patient and clinic photos
     * are drawn over the placeholders without a tint.
     */
    override fun applyTheme() {
        // Yes and No differ only in their first color code (LEAD2 versus LEAD1) and share COAL2 as
        // the second.
        bCreateOrderYes?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
        bCreateOrderNo?.setThemeBackground(themeRepository, ColorCodes.LEAD1, ColorCodes.COAL2)
        // Each of the four wrappers gets an oval LEAD1 background, and the placeholder icon inside
        // it is tinted LEAD2.
        vgPatientWrapper?.let {
            it.background = ColorUtils.drawableOvalView(it, ColorCodes.LEAD1)
        }
        ivPatientPlaceholder?.apply {
            setTintColor(ColorUtils.findColorToView(this, ColorCodes.LEAD2))
        }
        vgDoctorWrapper?.let {
            it.background = ColorUtils.drawableOvalView(it, ColorCodes.LEAD1)
        }
        ivDoctorPlaceholder?.apply {
            setTintColor(ColorUtils.findColorToView(this, ColorCodes.LEAD2))
        }
        vgClinicWrapper?.let {
            it.background = ColorUtils.drawableOvalView(it, ColorCodes.LEAD1)
        }
        ivClinicPlaceholder?.apply {
            setTintColor(ColorUtils.findColorToView(this, ColorCodes.LEAD2))
        }
        vgPriceWrapper?.let {
            it.background = ColorUtils.drawableOvalView(it, ColorCodes.LEAD1)
        }
        ivPricePlaceholder?.apply {
            setTintColor(ColorUtils.findColorToView(this, ColorCodes.LEAD2))
        }
    }

    // ENDREGION

    // REGION UI

    private fun refreshConfirmOrderInfo(model: OrderInfoAppealPresModel) {

        // All four sections are filled before the loader is hidden, so the container fades in with
        // its content already in place.
        setContentPatient(model.patient)

        setContentDoctor(model.doctor)

        setContentClinic(model.clinic)

        setContentPayInfo(model.payInfo)

        setLoaderVisibility(false)
    }

    /**
     * The view fading out and the view fading in are picked from isShow, with 150 ms for each
     * step. For example, isShow = true hides vgOrderInfoContainer and shows pbLoader, and false
     * does the reverse.
     */
    private fun setLoaderVisibility(isShow: Boolean, onAnimationComplete: () -> Unit = {}) {
        val visibleView = if (isShow) pbLoader else vgOrderInfoContainer
        val goneView = if (isShow) vgOrderInfoContainer else pbLoader

        goneAndShowAnimation(
            listOf(goneView),
            listOf(visibleView),
            150L,
            150L
        ) {
            // После смены состояния експанднем окно
            refreshPeekHeight()
            // The default callback does nothing. Neither caller in this class passes its own
            // callback.
            onAnimationComplete.invoke()
        }
    }

    private fun setContentPatient(patient: PatientPresModel) {
        // The photo is loaded at a fixed 48 dp size with a circle crop. If the view is not bound,
        // the let block skips the load, but the two texts below are still set.
        ivPatient?.let { ivPatient ->
            GlideApp.with(ivPatient.context)
                .load(patient.photo)
                .override(dp(48, ivPatient.context))
                .circleCrop()
                .into(ivPatient)
        }
        tvNamePatient?.text = patient.name
        tvPatient?.text = patient.relationShip
    }

    private fun setContentDoctor(doctor: DoctorPresModel) {
        // With specialization S and doctor D, the line reads "S D". If the doctor is null or
        // empty, it is just "S", with no trailing space.
        tvNameDoctor?.text = if (doctor.doctor.isNullOrEmpty())
            doctor.specialization
        else
            "${doctor.specialization} ${doctor.doctor}"
        tvDoctor?.text = doctor.additionalInfo
    }

    private fun setContentClinic(clinic: ClinicPresModel) {
        // The clinic icon gets the same 48 dp circle-cropped Glide load as the patient photo.
        ivClinic?.let { ivClinic ->
            GlideApp.with(ivClinic.context)
                .load(clinic.icon)
                .override(dp(48, ivClinic.context))
                .circleCrop()
                .into(ivClinic)
        }
        tvNameClinic?.text = clinic.name
        tvClinic?.text = clinic.address
    }

    private fun setContentPayInfo(payInfo: PayInfoPresModel) {
        // The price text comes already formatted from the model and is shown as is. The reception
        // type is used as the title above it.
        tvPrice?.text = payInfo.priceFormat
        tvTitlePrice?.text = payInfo.receptionType
    }

    // ENDREGION
}
