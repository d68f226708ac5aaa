/*
 * Shows the results of one consultation: a doctor header, a list of result items, a consultation
 * type badge and action buttons. The screen is built through newInstance, which stores the
 * consultation id in the arguments. The id is read lazily and handed to the Koin view model, so
 * the arguments must exist before viewModel is first touched. initView binds the views, routes
 * every click to a view model method and observes two streams. A Loading state shows the loader, a
 * Content state fills the views through showResults and setState, and a separate stream swaps the
 * download button for its spinner.
 */
package ru.velnevan.app.ui.consultation_results

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.views.LoaderDrView

/**
 * Screen backed by the Koin-provided ViewModel and inflated from R.layout.s_consultation_results;
 * all view references are filled in initView.
 */
class ConsultationResultsScreen :
    MvvmScreen<ViewModel>(R.layout.s_consultation_results) {

    companion object {
        private const val ARG_CONSULTATION_ID = "ARG_CONSULTATION_ID"

        /**
         * The only way the consultation id gets into the arguments; a screen made with the plain
         * constructor has no arguments, and reading consultationId would then throw.
         */
        fun newInstance(consultationId: Long): ConsultationResultsScreen {
            return ConsultationResultsScreen().apply {
                // A new instance has no arguments, so a fresh Bundle holding the id is created; if
                // arguments were already set, the id would not be written into them.
                arguments = arguments ?: Bundle().apply {
                    putLong(ARG_CONSULTATION_ID, consultationId)
                }
            }
        }
    }

    /**
     * View references stay null until initView runs, which is why every use below goes through a
     * safe call.
     */
    private var bBack: ImageView? = null
    private var bDownload: ImageView? = null
    private var svContent: NestedScrollView? = null
    private var rvResults: RecyclerView? = null
    private var bChat: TextView? = null
    private var bCreateOrder: TextView? = null
    private var tvToolbarTitle: TextView? = null
    private var ivAvatar: ImageView? = null
    private var tvSpecializationAndExp: TextView? = null
    private var tvName: TextView? = null
    private var tvStartDateTime: TextView? = null
    private var tvResults: TextView? = null
    private var pbLoadResults: LoaderDrView? = null
    private var vgControlsContainer: ViewGroup? = null

    private var pbDownload: LoaderDrView? = null

    private var tvTypeText: TextView? = null
    private var vgToolbar: ViewGroup? = null
    private var vToolbarShadow: View? = null
    private var bDoctorDetails: LinearLayout? = null

    private val translationsRepository: TranslationsRepository by inject<TranslationsRepository>()
    private val themeRepository: ThemeRepository by inject()

    /**
     * Resolved on first access, once the arguments exist; requireArguments throws if there are
     * none, and getLong yields 0 if the key is missing.
     */
    private val consultationId: Long by lazy {
        requireArguments().getLong(ARG_CONSULTATION_ID)
    }

    /**
     * The id is passed as a Koin parameter, so the view model is created for this one
     * consultation.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(consultationId) }

    /**
     * Built lazily at its first use in initView; a specialist item whose id is null is ignored
     * rather than forwarded.
     */
    private val resultsRecyclerViewAdapter by lazy {
        ResultsRecyclerViewAdapter().apply {
            onSpecialistClicked = { it.id?.let { id -> viewModel.onSpecialistsSelected(id) } }
            onDocumentClicked = { viewModel.downloadFile(it) }
        }
    }

    override fun initView(view: View) {
        with(view) {
            bBack = findViewById(R.id.bBack)
            bDownload = findViewById(R.id.bDownload)
            svContent = findViewById(R.id.svContent)
            rvResults = findViewById(R.id.rvResults)
            bChat = findViewById(R.id.bChat)
            bCreateOrder = findViewById(R.id.bCreateOrder)
            tvToolbarTitle = findViewById(R.id.tvToolbarTitle)
            ivAvatar = findViewById(R.id.ivAvatar)
            tvSpecializationAndExp = findViewById(R.id.tvSpecializationAndExp)
            tvName = findViewById(R.id.tvName)
            tvStartDateTime = findViewById(R.id.tvStartDateTime)
            tvResults = findViewById(R.id.tvResults)
            pbLoadResults = findViewById(R.id.pbLoadResults)
            vgControlsContainer = findViewById(R.id.vgControlsContainer)
            pbDownload = findViewById(R.id.pbDownload)
            tvTypeText = findViewById(R.id.tvTypeText)
            vgToolbar = findViewById(R.id.vgToolbar)
            vToolbarShadow = findViewById(R.id.vToolbarShadow)
            bDoctorDetails = findViewById(R.id.bDoctorDetails)
        }

        with(bChat) {
            this?.setThemeBackground(themeRepository, ColorCodes.LEAD1, ColorCodes.COAL2)
        }

        with(bCreateOrder) {
            this?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
        }

        with(bBack) { this?.setOnClickListener { screensManager.closeTopScreen() } }
        with(bDownload) { this?.setOnClickListener { viewModel.downloadPdf() } }
        with(svContent) {
            // Only the vertical offset matters; it drives the toolbar fade in
            // changeToolbarBackground.
            this?.setOnScrollChangeListener { v: NestedScrollView,
                                              scrollX: Int,
                                              scrollY: Int,
                                              oldScrollX: Int,
                                              oldScrollY: Int ->
                changeToolbarBackground(scrollY)
            }
        }
        with(rvResults) {
            this?.tuneVertical(
                resultsRecyclerViewAdapter
            )
        }
        with(bChat) { this?.setOnClickListener { viewModel.showChatHistory() } }
        with(bCreateOrder) { this?.setOnClickListener { viewModel.createNewOrder() } }
        with(bDoctorDetails) { this?.setOnClickListener { viewModel.showDoctorDetails() } }

        with(viewModel) {
            // Loading and Content are the two states handled here; each Content emission rebinds
            // every view and the list from scratch.
            observe(screenState) { state ->
                when (state) {
                    is ScreenState.Loading -> showLoaderScreen()
                    is ScreenState.Content -> showResults(state.item)
                }
            }
            // The stream drives only the download button and its spinner, not the full-screen
            // loader.
            observe(loaderVisibility) { setDownloadLoaderVisibility(it) }
        }
    }

    private fun showResults(model: ConsultationResultsPresModel) {
        tvToolbarTitle?.text = model.doctor.name
        ivAvatar?.run {
            GlideApp.with(this.context)
                .load(model.doctor.avatar)
                .override(128.dp(context))
                .circleCrop()
                .placeholder(R.drawable.ic_doctor_avatar_placeholder)
                .error(R.drawable.ic_doctor_avatar_placeholder)
                .fallback(R.drawable.ic_doctor_avatar_placeholder)
                .into(this)
        }
        tvSpecializationAndExp?.text = model.doctor.experience
        tvName?.text = model.doctor.name
        tvStartDateTime?.text = model.startDateTime
        // The results heading is hidden when isResults is false.
        model.isResults.not().let { tvResults?.goneIf(it) }
        // The PDF download button is hidden when roleAssistant is true.
        model.roleAssistant.let { bDownload?.goneIf(it) }

        resultsRecyclerViewAdapter.setData(model.results)

        bChat?.text = model.chatButtonText
        // The repeat-order button appears only when canRepeatOrder is true.
        bCreateOrder?.goneIf(!model.canRepeatOrder)

        setState(model)

        // Hides the full-screen loader and reveals the scroll content and the bottom controls
        // together.
        goneAndShowAnimation(listOf(pbLoadResults), listOf(svContent, vgControlsContainer))
    }

    private fun showLoaderScreen() {
        // Nothing is hidden here, so any content already on screen stays visible while the loader
        // appears over it.
        goneAndShowAnimation(emptyList(), listOf(pbLoadResults))
    }

    private fun setDownloadLoaderVisibility(
        isVisible: Boolean,
        finishCallback: () -> Unit = { }
    ) {
        // With isVisible true, the download button is hidden and pbDownload is shown; with false,
        // the two swap back. Both durations are 150, and the observer at 143 passes no callback,
        // so the default empty one runs.
        goneAndShowAnimation(
            listOf(if (isVisible) bDownload else pbDownload),
            listOf(if (isVisible) pbDownload else bDownload),
            150,
            150,
            finishCallback
        )
    }

    /**
     * The model type 2 selects the clinic title and ACCENT4; every other value selects the online
     * title and LEAD2. That same color is used for the text, the 1dp stroke and the fill.
     */
    private fun setState(model: ConsultationResultsPresModel) {
        tvTypeText?.let { type ->
            type.text = if (model.type == 2L) {
                translationsRepository.findTranslationInCache("consultation.type.clinic.title")
            } else {
                translationsRepository.findTranslationInCache("consultation.type.online.title")
            }
            type.setTextColor(
                (if (model.type == 2L) ColorUtils.findColor(
                    type.context,
                    ColorCodes.ACCENT4
                )
                else ColorUtils.findColor(type.context, ColorCodes.LEAD2))
            )
            val background = GradientDrawable()
            background.cornerRadius = 8.dp(type.context).toFloat()
            background.setStroke(
                1.dp(type.context), if (model.type == 2L) ColorUtils.findColor(
                    type.context,
                    ColorCodes.ACCENT4
                )
                else ColorUtils.findColor(type.context, ColorCodes.LEAD2)
            )
            // An alpha of 25 out of 255 gives the fill about 10% opacity, so the badge background
            // is a faint tint of the stroke color.
            background.setColor(
                androidx.core.graphics.ColorUtils.setAlphaComponent(
                    if (model.type == 2L) ColorUtils.findColor(
                        type.context,
                        ColorCodes.ACCENT4
                    )
                    else ColorUtils.findColor(type.context, ColorCodes.LEAD2),
                    25
                )
            )
            type.background = background
        }
    }

    // Fades in the toolbar background, shadow and title once the content is scrolled past 200dp
    private fun changeToolbarBackground(scrollY: Int) {
        // The fade starts at 200dp of scroll and runs three times as fast as the scroll. At a
        // density of 2 the threshold is 400px, so scrollY 450 gives (450 − 400) × 3 = 150, and
        // full opacity is reached 85px past the threshold.
        var alpha = (scrollY - 200.dp(context)) * 3
        if (alpha < 0) alpha = 0
        if (alpha > 255) alpha = 255
        vgToolbar?.setBackgroundColor(
            androidx.core.graphics.ColorUtils.setAlphaComponent(parseColor("#FFFFFF"), alpha)
        )

        // For alpha 150, normalAlpha is about 0.59, the shadow gets about 0.12 and the title about
        // 0.59. The shadow never goes above 0.2.
        val normalAlpha = alpha / 255f
        vToolbarShadow?.alpha = normalAlpha * 0.2f
        tvToolbarTitle?.alpha = normalAlpha
    }
}
