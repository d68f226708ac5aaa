/*
 * Registration screen that shows profile fields for the user to check, then accept the agreements
 * and confirm. initView binds every view and routes clicks, and the adapter's field callbacks, to
 * the Presenter. The Presenter drives the screen back through the View methods below. Those
 * methods read view references that initView alone assigns, each through a safe call, so any call
 * that comes before binding has no effect. Two loader swaps run here: the full-screen loader gives
 * way to the content once, and the next button trades places with a small loader while the phone
 * is sent.
 */
package ru.velnevan.app.ui.registration.profile_check

import android.os.Bundle
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.stripUnderlines
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class ProfileCheckRegistrationScreen : MvpFragment<Presenter>(), View {

    /**
     * Built on first access, with this fragment passed in as the presenter's view.
     */
    override val presenter: Presenter by lazy { Presenter(this) }
    override val layout: Int = R.layout.s_registration_profile_check
    /**
     * Created on first use; the row callbacks hand the field code, and any new value, straight to
     * the presenter, so the fragment keeps no field state.
     */
    private val profileFieldsRecyclerViewAdapter: ProfileFieldsRecyclerViewAdapter by lazy {
        ProfileFieldsRecyclerViewAdapter().apply {
            onFieldChanged = { code, value -> presenter.onProfileFieldChanged(code, value) }
            onFieldClicked = { code -> presenter.onProfileFieldClicked(code) }
        }
    }

    /**
     * Every reference here stays null until initView runs.
     */
    private var tvDocuments: TranslatableTextDrView? = null
    private var bPhone: DrImageView? = null
    private var rvProfileFields: RecyclerView? = null
    private var bWrongData: TranslatableTextDrView? = null
    private var ivDocumentsChecker: AppCompatImageView? = null
    private var bNext: TranslatableTextDrView? = null
    private var pbSendPhone: LoaderDrView? = null
    private var vgFullScreenLoader: LoaderDrView? = null
    private var vgContent: NestedScrollView? = null
    private var vgNextButtonContainer: RelativeLayout? = null
    private var tvToolbarTitle: TranslatableTextDrView? = null
    private var tvSubTitle: TranslatableTextDrView? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {

        tvDocuments = view.findViewById(R.id.tvDocuments)
        bPhone = view.findViewById(R.id.bPhone)
        rvProfileFields = view.findViewById(R.id.rvProfileFields)
        bWrongData = view.findViewById(R.id.bWrongData)
        ivDocumentsChecker = view.findViewById(R.id.ivDocumentsChecker)
        bNext = view.findViewById(R.id.bNext)
        pbSendPhone = view.findViewById(R.id.pbSendPhone)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)
        vgContent = view.findViewById(R.id.vgContent)
        vgNextButtonContainer = view.findViewById(R.id.vgNextButtonContainer)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)

        // Click handlers are set only after all views are found, so each lambda refers to a bound
        // view or to none.
        tvDocuments?.stripUnderlines()
        bPhone?.setOnClickListener { presenter.showSupportPhones() }
        rvProfileFields?.tuneVertical(profileFieldsRecyclerViewAdapter)
        bWrongData?.setOnClickListener { presenter.onWrongDataClicked() }
        ivDocumentsChecker?.setOnClickListener { presenter.toggleAcceptAgreements() }
        tvDocuments?.setOnClickListener { presenter.showDocuments() }
        bNext?.setOnClickListener { presenter.confirmProfile() }
    }

    override fun applyTheme() {
        // Applies the two theme colour codes to the next button; it needs themeRepository, which
        // this class uses but does not set.
        bNext?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.POLLAR3)
    }

    /**
     * true hides bNext and shows pbSendPhone, and false reverses the swap; both directions pass
     * the same timing arguments, and onAnimationEnd goes through unchanged.
     */
    override fun setSendPhoneForVerificationLoaderVisibility(
        visible: Boolean,
        onAnimationEnd: () -> Unit
    ) {
        if (visible) {
            goneAndShowAnimation(listOf(bNext), listOf(pbSendPhone), 150, 150, onAnimationEnd)
        } else {
            goneAndShowAnimation(listOf(pbSendPhone), listOf(bNext), 150, 150, onAnimationEnd)
        }
    }

    override fun refreshProfileFields(fields: List<ProfileFieldPresModel>) {
        // Hands the whole list to the adapter, unlike changeFieldValue, which updates a single
        // row.
        profileFieldsRecyclerViewAdapter.setData(fields)
    }

    override fun showContent() {
        // Hides the full-screen loader and shows the scroll content and the next button container
        // in one animation.
        goneAndShowAnimation(listOf(vgFullScreenLoader), listOf(vgContent, vgNextButtonContainer))
    }

    override fun setNextButtonEnabled(enabled: Boolean) {
        bNext?.isEnabled = enabled
    }

    override fun refreshAcceptAgreementState(accepted: Boolean) {
        if (accepted) {
            // Accepted shows the success icon; otherwise the stroked oval marks the box as
            // unticked.
            ivDocumentsChecker?.setImageResource(R.drawable.ic_success)
        } else {
            ivDocumentsChecker?.setImageResource(R.drawable.oval_stroke_2_3c3c3c)
        }
    }

    override fun setToolbarTitle(title: String) {
        tvToolbarTitle?.text = title
    }

    override fun setSubTitleVisibility(visible: Boolean) {
        // goneIf takes the inverted flag, so visible = false hides the subtitle.
        tvSubTitle?.goneIf(visible.not())
    }

    override fun setDataNotSameButtonVisibility(visible: Boolean) {
        bWrongData?.goneIf(visible.not())
    }

    override fun changeFieldValue(code: String, value: String) {
        // Looks the row up by its field code inside the adapter; the rest of the list stays as it
        // is.
        profileFieldsRecyclerViewAdapter.refreshFieldValue(code, value)
    }
}
