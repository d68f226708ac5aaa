/*
 * Shows a doctor's profile and routes taps from it to reviews, appointment booking and a
 * certificate image pager. The doctor data travels in the arguments bundle, is read lazily once,
 * and is handed to the Koin-provided ViewModel. initView must bind the views through the delegate
 * before theming them, wiring clicks and observing four ViewModel streams. A Content state fills
 * every section and then swaps the loader for the content. The like tint and the two consultation
 * cards are driven by their own streams.
 */
package ru.velnevan.app.ui.doctor

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import com.willy.ratingbar.BaseRatingBar
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.ui.image_pager.ImagePagerScreen
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.ui.doctor_reviews.DoctorReviewsScreen
import ru.velnevan.app.ui.select_appointment_time.SelectAppointmentTimeScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.getDrawableCompat
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.DrView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.widgets.certificate.CertificateItem
import ru.velnevan.app.widgets.certificate.CertificateItemWidget
import ru.velnevan.app.widgets.clinic.ClinicAppointment
import ru.velnevan.app.widgets.clinic.ClinicItemWidget
import ru.velnevan.app.widgets.description.DescriptionItem
import ru.velnevan.app.widgets.description.DescriptionItemWidget
import kotlin.math.max
import kotlin.math.min

class DoctorScreen :
    MvvmScreen<ViewModel>(R.layout.s_doctor) {
    companion object {

        private const val ARG_DOCTOR_DATA = "ARG_DOCTOR_DATA"

        /**
         * A bundle carrying the data as Serializable is attached only when the screen has no
         * arguments yet.
         */
        fun newInstance(data: DoctorScreenData): DoctorScreen = DoctorScreen().apply {
            arguments = arguments ?: Bundle().apply {
                putSerializable(ARG_DOCTOR_DATA, data)
            }
        }
    }

    /**
     * Read on first access, which is normally when the ViewModel is resolved. If the bundle or key
     * is missing, the cast throws instead of yielding null.
     */
    private val doctorData: DoctorScreenData by lazy {
        arguments?.getSerializable(ARG_DOCTOR_DATA) as DoctorScreenData
    }

    /**
     * The ViewModel receives the screen data as its construction parameter, so resolving it forces
     * doctorData to be read.
     */
    override val viewModel: ViewModel by viewModel<ViewModel> {
        parametersOf(doctorData)
    }

    private val themeRepository: ThemeRepository by inject()

    override fun initView(view: View) {
        // Must run first: every view field stays null until the delegate assigns it. Every later
        // access uses a safe call, so a view the layout lacks is silently skipped.
        findViewsDelegate.findViewsByIds(view)
        bSelectOnlineTime?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
        rbDoctorRating?.apply {
            // mutate() gives this bar its own drawable state, so tinting it does not recolour
            // other users of the same star resource. The theme colour wins, and the bundled colour
            // is the fallback.
            val drawable = requireContext().getDrawableCompat(R.drawable.ic_star_filled).mutate()
            drawable.setTint(
                themeRepository.findColor(ColorCodes.ACCENT4)
                    ?: requireContext().getColorCompat(R.color.accent_4)
            )
            setFilledDrawable(drawable)
            setEmptyDrawable(
                requireContext().getDrawableCompat(R.drawable.ic_star_empty).mutate()
                    .apply {
                        setTint(
                            themeRepository.findColor(ColorCodes.POLLAR2)
                                ?: requireContext().getColorCompat(R.color.polarr_2)
                        )
                    }
            )
        }
        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        bLike?.setOnClickListener { viewModel.changeLikeStatus() }
        // Runs on every scroll step, so the toolbar opacity tracks the scroll position
        // continuously rather than snapping.
        svContent?.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            changeToolbarBackground(scrollY)
        }
        bSelectOnlineTime?.setOnClickListener { showSelectAppointmentTime() }
        rvCertificates?.toHorizontalCard()

        viewModel.apply {

            // Loading only shows the loader; Content fills the views first and lets showDoctorInfo
            // hide the loader at its end.
            observe(screenState) {
                when (it) {
                    is ScreenState.Loading -> handleScreenStateLoading(true)
                    is ScreenState.Content -> showDoctorInfo(it.item)
                }
            }
            observe(likeStatus, ::refreshLikeStatusView)
            observe(cardOnline, ::setVisibleCardOnline)
            observe(cardClinic, ::setVisibleCardClinic)
        }
    }

    /**
     * Each optional section is hidden when its text or list is empty. Courses is checked with
     * isNullOrEmpty, so it alone may be null.
     */
    private fun showDoctorInfo(doctor: DoctorPresModel) {

        tvToolbarTitle?.text = doctor.nameForToolbar
        ivAvatar?.run {
            GlideApp.with(context)
                .load(doctor.avatar)
                .override(dp(128, context))
                .circleCrop()
                .placeholder(R.drawable.ic_doctor_avatar_placeholder)
                .error(R.drawable.ic_doctor_avatar_placeholder)
                .fallback(R.drawable.ic_doctor_avatar_placeholder)
                .into(this)
        }
        tvSpecializationAndExp?.text = doctor.specializationAndExp
        tvName?.text = doctor.name
        // Same colour choice as refreshLikeStatusView, applied from the loaded model so the first
        // render matches the liked flag.
        bLike?.setTintColor(context?.run {
            if (doctor.liked) {
                ColorUtils.findColor(this, ColorCodes.ACCENT4)
            } else {
                ColorUtils.findColor(this, ColorCodes.COAL2)
            }
        })
        // apply returns the non-null rating, so the elvis branch runs only when there is no rating
        // and the whole rating row is hidden.
        doctor.rating?.apply {
            rbDoctorRating?.setRating(value)
            tvReviewsCount?.text = reviewsCountText
            vgRating?.setOnClickListener { showReviews() }
            vgRating?.visible()
        } ?: vgRating?.gone()

        vgCertificates?.goneIf(doctor.certificates.isEmpty())
        setCertificate(doctor.certificates)

        vgDegrees?.goneIf(doctor.degrees.isEmpty())
        tvDegrees?.text = doctor.degrees

        vgCategories?.goneIf(doctor.categories.isEmpty())
        tvCategories?.text = doctor.categories

        vgEducation?.goneIf(doctor.education.isEmpty())
        setEducation(doctor.education)

        vgCourses?.goneIf(doctor.courses.isNullOrEmpty())
        tvCourses?.text = doctor.courses

        vgAgeGroup?.goneIf(doctor.ageGroup.isEmpty())
        tvAgeGroup?.text = doctor.ageGroup

        vgAgeGroupRestriction?.goneIf(doctor.ageGroupRestriction.isEmpty())
        tvAgeGroupRestriction?.text = doctor.ageGroupRestriction

        vgAbout?.goneIf(doctor.about.isEmpty())
        tvAbout?.text = doctor.about

        vgClinicalInterests?.goneIf(doctor.clinicalInterests.isEmpty())
        tvClinicalInterests?.text = doctor.clinicalInterests

        // With no online appointment, the price and time texts are left as they are; the card's
        // visibility comes only from the cardOnline stream.
        doctor.onlineAppointment?.apply {
            tvOnlineAppointmentPrice?.text = price
            tvOnlineAppointmentTime?.text = time
        }
        setClinics(doctor.clinicAppointment)
        handleScreenStateLoading(false)
    }

    private fun handleScreenStateLoading(isLoading: Boolean) {
        // While loading, the content and like button form the first list and the loader the
        // second; once content arrives the two lists swap roles.
        goneAndShowAnimation(
            if (isLoading) {
                listOf(svContent, bLike)
            } else {
                listOf(pbLoadDoctor)
            },
            if (isLoading) {
                listOf(pbLoadDoctor)
            } else {
                listOf(svContent, bLike)
            }
        )
    }

    /**
     * Called from the likeStatus stream after a toggle: ACCENT4 when liked, COAL2 otherwise, using
     * the app's ColorUtils.
     */
    internal fun refreshLikeStatusView(liked: Boolean) {
        bLike?.setTintColor(context?.let {
            if (liked) ColorUtils.findColor(it, ColorCodes.ACCENT4)
            else ColorUtils.findColor(it, ColorCodes.COAL2)
        })
    }

    private fun setEducation(education: List<DescriptionItem>) {
        rvEducation?.setDataHideProgress(education.map {
            DescriptionItemWidget(
                it
            )
        })
    }

    /**
     * Each clinic gets an onClick whose argument is passed on as the clinic appointment id.
     * Because the inner it shadows the outer one, it refers to that argument, not the
     * ClinicAppointment.
     */
    private fun setClinics(clinics: List<ClinicAppointment>) {
        rvClinics?.setDataHideProgress(
            clinics.map {
                it.onClick = { showSelectAppointmentTime(it) }
                ClinicItemWidget(it)
            }
        )
    }

    /**
     * The image array is built once from all certificates, so tapping any item opens the pager
     * over the full set at the index that item reports.
     */
    private fun setCertificate(certificate: List<CertificateItem>) {
        val images = certificate.map { it.image }.toTypedArray()
        rvCertificates?.setDataHideProgress(
            certificate.map {
                it.onClick = { i -> showCertificates(i, images) }
                CertificateItemWidget(it)
            }
        )
    }

    // The toolbar fades in once the content is scrolled past 200dp
    private fun changeToolbarBackground(scrollY: Int) {
        // (scrollY − threshold) × 3, clamped to 0..255. If 200dp is 600px, scrollY 600 gives 0,
        // 650 gives 150, and 685 or more gives 255, so full opacity comes 85px past the threshold.
        val alpha = min(
            max((scrollY - dp(200, context)) * 3, 0),
            255
        )
        // Fully qualified because the app's own ColorUtils is imported under the same name.
        vgToolbar?.setBackgroundColor(
            androidx.core.graphics.ColorUtils.setAlphaComponent(parseColor("#FFFFFF"), alpha)
        )
        // The shadow peaks at 0.2 opacity. At alpha 150 it is 150/255 × 0.2 ≈ 0.12, while the
        // title is at about 0.59.
        val fAlpha = alpha / 255f * 0.2f
        vToolbarShadow?.alpha = fAlpha
        tvToolbarTitle?.alpha = alpha / 255f
    }

    /**
     * A false value hides the clinic consultation card; this stream is the only place that toggles
     * it.
     */
    internal fun setVisibleCardClinic(visible: Boolean) {
        vgClinicConsultation?.goneIf(!visible)
    }

    internal fun setVisibleCardOnline(visible: Boolean) {
        vgOnlineConsult?.goneIf(!visible)
    }

    /**
     * Uses the doctor id from the arguments, so it works independently of the loaded model.
     */
    private fun showReviews() {
        screensManager.showScreen(
            DoctorReviewsScreen.newInstance(
                doctorId = doctorData.doctorId
            )
        )
    }

    /**
     * The tracking event is sent before navigating. A clinic tap passes its id together with 2L,
     * and the online button passes null together with 1L. Doctor, specialization and telecheckup
     * step all come from the arguments.
     */
    private fun showSelectAppointmentTime(clinicAppointmentId: Long? = null) {
        AnalyticalService.trackEvent(
            MetricType.SELECT_TIME.value,
            doctorData.doctorId.toString(),
            doctorData.specializationId.toString()
        )
        screensManager.showScreen(
            SelectAppointmentTimeScreen.newInstance(
                doctorData.doctorId,
                doctorData.specializationId,
                if (clinicAppointmentId != null) 2L else 1L,
                clinicAppointmentId,
                doctorData.telecheckupStepId
            )
        )
    }

    /**
     * selectPosition is the starting page within images, the array built in setCertificate.
     */
    private fun showCertificates(selectPosition: Int, images: Array<String>) {
        screensManager.showScreen(
            ImagePagerScreen.newInstance(
                selectPosition,
                images
            )
        )
    }

    /**
     * Holds this screen and assigns the view fields below when findViewsByIds runs. It is
     * initialized at construction, before initView can call it.
     */
    private val findViewsDelegate = FindViewsDelegate(this)
    /**
     * Each view field is nullable and filled by the delegate, so every access in this class goes
     * through a safe call.
     */
    var bBack: DrImageView? = null
    var bLike: DrImageView? = null
    var tvToolbarTitle: TranslatableTextDrView? = null
    var pbLoadDoctor: LoaderDrView? = null
    var vgToolbar: LinearLayout? = null
    var vToolbarShadow: View? = null
    var vRatingDivider: DrView? = null
    var svContent: NestedScrollView? = null

    var ivAvatar: AppCompatImageView? = null
    var tvName: TranslatableTextDrView? = null
    var tvSpecializationAndExp: TranslatableTextDrView? = null

    var vgRating: LinearLayout? = null
    var rbDoctorRating: BaseRatingBar? = null
    var tvReviewsCount: TranslatableTextDrView? = null

    var vgDegrees: LinearLayout? = null
    var tvDegrees: TranslatableTextDrView? = null

    var vgCertificates: LinearLayout? = null
    var rvCertificates: ListWidget? = null

    var vgCategories: LinearLayout? = null
    var tvCategories: TranslatableTextDrView? = null

    var vgEducation: LinearLayout? = null
    var rvEducation: ListWidget? = null
    var tvEducationShowAll: TranslatableTextDrView? = null

    var vgCourses: LinearLayout? = null
    var tvCourses: TranslatableTextDrView? = null

    var vgAgeGroup: LinearLayout? = null
    var tvAgeGroup: TranslatableTextDrView? = null

    var vgAgeGroupRestriction: LinearLayout? = null
    var tvAgeGroupRestriction: TranslatableTextDrView? = null

    var vgAbout: LinearLayout? = null
    var tvAbout: TranslatableTextDrView? = null

    var vgClinicalInterests: LinearLayout? = null
    var tvClinicalInterests: TranslatableTextDrView? = null

    /**
     * The two consultation containers are toggled only by the cardOnline and cardClinic observers,
     * never by showDoctorInfo.
     */
    var vgOnlineConsult: LinearLayout? = null
    var tvOnlineAppointmentPrice: TranslatableTextDrView? = null
    var tvOnlineAppointmentTime: TranslatableTextDrView? = null
    var bSelectOnlineTime: TranslatableTextDrView? = null

    var vgClinicConsultation: LinearLayout? = null
    var rvClinics: ListWidget? = null
}
