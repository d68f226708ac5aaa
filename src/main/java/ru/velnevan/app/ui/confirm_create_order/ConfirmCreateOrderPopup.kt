/*
 * A bottom sheet that shows the details of an order before it is created, lets the user confirm or
 * dismiss it, and then shows the booking result for either a consultation or a laboratory. It
 * passes every user action to Presenter and implements View so Presenter can fill the list, swap
 * the loader and the content, and show or hide the result panels. View references are nullable
 * fields filled in initView, so every update uses safe calls and does nothing if it runs before
 * initView. The order, telecheckup step and lab ids reach Presenter through the fragment arguments
 * written by newInstance.
 */
package ru.velnevan.app.ui.confirm_create_order

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.models.data.analyzes.AnalyzesOrder
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.services.basket.CreateOrderResults
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.LoaderDrView

class ConfirmCreateOrderPopup : MvpBottomSheetFragment<Presenter>(), View {

    override val presenter: Presenter by lazy {
        // Presenter is lazy, so the arguments are read when it is first accessed. getLong returns
        // 0 for a missing key, so takeIf { it > 0 } turns an absent id into null. For example,
        // newInstance(orderId = "a") gives a null step id and a null lab id.
        Presenter(
            this,
            arguments?.getString(ARG_ORDER_ID, null),
            arguments?.getLong(ARG_TELECHECKUP_STEP_ID)?.takeIf { it > 0 },
            arguments?.getLong(ARG_LAB_ID)
            ?.takeIf { it > 0 }
        )
    }

    override val contentLayoutId: Int get() = R.layout.p_confirm_create_order

    private var bCreateOrderYes: TextView? = null
    private var bCreateOrderNo: TextView? = null
    private var rvOrderInfo: RecyclerView? = null
    private var bClose: ImageView? = null
    private var tvTitle: TextView? = null
    private var pbLoader: LoaderDrView? = null
    private var vgOrderInfoContainer: ViewGroup? = null
    private var vgConsultationInfo: ViewGroup? = null
    private var vgBookResults: ViewGroup? = null // consultation
    private var tvBookResultsText: TextView? = null
    private var bBookResultsClose: TextView? = null
    private var bBookResultsOk: TextView? = null
    private var tvClinicName: TextView? = null
    private var tvDoctorName: TextView? = null
    private var tvShowPath: TextView? = null
    private var vgLabResults: ViewGroup? = null // lab
    private var ivIconLab: ImageView? = null
    private var tvLabName: TextView? = null
    private var tvLabAddress: TextView? = null
    private var tvLabShowPath: TextView? = null

    /**
     * The confirm button's enabled state follows the adapter's agreement callback, so the user can
     * create the order only after the adapter reports the agreements as accepted.
     */
    private val orderInfoRecyclerViewAdapter: OrderInfoRecyclerViewAdapter by lazy {
        OrderInfoRecyclerViewAdapter()
            .also { adapter ->
                adapter.onAgreementsAccepted = { bCreateOrderYes?.isEnabled = it }
                adapter.onShowAgreements = { presenter.showAgreements() }
            }
    }

    /**
     * Every view must be looked up before the listeners below are attached, because each listener
     * is set through the nullable field.
     */
    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bCreateOrderYes = view.findViewById(R.id.bCreateOrderYes)
        bClose = view.findViewById(R.id.bClose)
        rvOrderInfo = view.findViewById(R.id.rvOrderInfo)
        bCreateOrderNo = view.findViewById(R.id.bCreateOrderNo)
        bBookResultsOk = view.findViewById(R.id.bBookResultsOk)
        tvShowPath = view.findViewById(R.id.tvShowPath)
        bBookResultsClose = view.findViewById(R.id.bBookResultsClose)
        tvBookResultsText = view.findViewById(R.id.tvBookResultsText)
        tvDoctorName = view.findViewById(R.id.tvDoctorName)
        tvClinicName = view.findViewById(R.id.tvClinicName)

        vgOrderInfoContainer = view.findViewById(R.id.vgOrderInfoContainer)
        pbLoader = view.findViewById(R.id.pbLoader)
        tvTitle = view.findViewById(R.id.tvTitle)
        vgConsultationInfo = view.findViewById(R.id.vgConsultationInfo)
        vgBookResults = view.findViewById(R.id.vgBookResults)

        tvLabShowPath = view.findViewById(R.id.tvLabShowPath)
        vgLabResults = view.findViewById(R.id.vgLabResults)
        ivIconLab = view.findViewById(R.id.ivIconLab)
        tvLabName = view.findViewById(R.id.tvLabName)
        tvLabAddress = view.findViewById(R.id.tvLabAddress)
        // The close icon and the No button both call closeScreen. bBookResultsClose calls closeLab
        // instead, and setTextButton changes its label.
        bClose?.setOnClickListener { presenter.closeScreen() }
        rvOrderInfo?.tuneVertical(orderInfoRecyclerViewAdapter)
        bCreateOrderNo?.setOnClickListener { presenter.closeScreen() }
        bCreateOrderYes?.setOnClickListener { presenter.startBookConsultation() }
        bBookResultsOk?.setOnClickListener { presenter.onBookResultOkClicked() }
        tvShowPath?.setOnClickListener { presenter.showPath() }
        tvLabShowPath?.setOnClickListener { presenter.showPathToLaboratory() }
        bBookResultsClose?.setOnClickListener { presenter.closeLab() }
    }

    /**
     * The confirm and OK buttons share one colour pair, and the No button uses a different first
     * colour.
     */
    override fun applyTheme() {
        bCreateOrderYes?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
        bCreateOrderNo?.setThemeBackground(themeRepository, ColorCodes.LEAD1, ColorCodes.COAL2)
        bBookResultsOk?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    /**
     * Replaces the adapter's whole list with the rows built by Presenter.
     */
    override fun refreshConfirmOrderInfo(model: List<OrderItemPresModel>) {
        orderInfoRecyclerViewAdapter.setData(model)
    }

    /**
     * A blank doctor or clinic name hides that row. The path link is hidden with the clinic name,
     * so it only appears when a clinic name is shown.
     */
    override fun refreshBookResult(model: CreateOrderResults) {
        tvBookResultsText?.text = model.bookingInfo
        tvDoctorName?.text = model.doctorName
        tvDoctorName?.goneIf(model.doctorName.isBlank())
        tvClinicName?.text = model.clinicName
        tvClinicName?.goneIf(model.clinicName.isBlank())
        tvShowPath?.goneIf(model.clinicName.isBlank())
    }

    /**
     * When visible is true, the order container is hidden and pbLoader is shown. When it is false,
     * the opposite happens. After the animation, the sheet's peek height is recalculated for the
     * new content height, and only then does the caller's callback run.
     */
    override fun setLoaderVisibility(visible: Boolean, animationComplete: () -> Unit) {
        goneAndShowAnimation(
            listOf(if (visible) vgOrderInfoContainer else pbLoader),
            listOf(if (visible) pbLoader else vgOrderInfoContainer),
            150,
            150
        ) {
            refreshPeekHeight()
            animationComplete()
        }
    }

    override fun setTitle(title: String) {
        tvTitle?.text = title
    }

    /**
     * Shows or hides the consultation booking panel.
     */
    override fun setBookingInfoViewVisibility(visible: Boolean) {
        vgConsultationInfo?.goneIf(!visible)
    }

    override fun setBookResultsViewVisibility(visible: Boolean) {
        vgBookResults?.goneIf(!visible)
    }

    /**
     * Shows the lab panel. The lab picture is loaded at 88 dp and cropped to a circle. The same
     * placeholder drawable is shown while it loads, on error, and when the picture is null. If
     * laboratory is null, the name and address are set to null.
     */
    override fun showLabBookingInfo(from: AnalyzesOrder) {
        vgLabResults?.visible()
        ivIconLab?.let { iv ->
            GlideApp.with(iv)
                .load(from.laboratory?.picture)
                .override(88.dp(iv.context)) // 88dp
                .placeholder(R.drawable.placeholder_laboratory_icon)
                .error(R.drawable.placeholder_laboratory_icon)
                .fallback(R.drawable.placeholder_laboratory_icon)
                .circleCrop()
                .into(iv)
        }
        tvLabName?.text = from.laboratory?.name
        tvLabAddress?.text = from.laboratory?.address
    }

    override fun setTextButton(text: String) {
        bBookResultsClose?.text = text
    }

    companion object {
        /**
         * Every parameter is optional. Any null value is left out of the Bundle, so Presenter
         * later reads it as absent.
         */
        fun newInstance(
            telecheckupStepId: Long? = null,
            orderId: String? = null,
            labId: Long? = null
        ): ConfirmCreateOrderPopup {
            // A newly created fragment has no arguments yet, so the Bundle is always written here.
            return ConfirmCreateOrderPopup().apply {
                if (arguments == null) {
                    arguments = Bundle()
                        .apply {
                            telecheckupStepId?.let { putLong(ARG_TELECHECKUP_STEP_ID, it) }
                            orderId?.let { putString(ARG_ORDER_ID, it) }
                            labId?.let { putLong(ARG_LAB_ID, it) }
                        }
                }
            }
        }

        /**
         * Bundle keys shared by newInstance and the presenter initializer, and they must stay
         * identical in both places.
         */
        private const val ARG_TELECHECKUP_STEP_ID: String = "ARG_TELECHECKUP_STEP_ID"
        private const val ARG_ORDER_ID: String = "ARG_ORDER_ID"
        private const val ARG_LAB_ID: String = "ARG_LAB_ID"
    }
}
