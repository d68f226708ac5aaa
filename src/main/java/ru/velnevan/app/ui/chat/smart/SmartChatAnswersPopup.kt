/*
 * Shows a bottom sheet that asks one smart-chat question at a time and hosts a swappable child
 * fragment for entering the answer. The presenter drives it through the View interface by setting
 * titles, toggling the back row, showing the loader and choosing an AnswerViewType.
 * changeAnswersViewType puts the matching child into vgAnswersContainer. The child reports
 * readiness through onAnswerReadyChanged, which enables bNext. Tapping bNext reads that child's
 * answer and hands it to the presenter. Views are looked up in initView, and before it runs, every
 * safe call on them does nothing.
 */
package ru.velnevan.app.ui.chat.smart

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.appbar.AppBarLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.ui.chat.smart.double_picker.DoublePickerSmartChatAnswerFragment
import ru.velnevan.app.ui.chat.smart.multi.MultiSmartChatAnswerFragment
import ru.velnevan.app.ui.chat.smart.single_picker.SinglePickerSmartChatAnswerFragment
import ru.velnevan.app.ui.chat.smart.single_simple.SingleSimpleSmartChatAnswerFragment
import ru.velnevan.app.ui.chat.smart.text.TextSmartChatAnswerFragment
import ru.velnevan.app.utils.goneAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatableTextDrView

class SmartChatAnswersPopup : MvpBottomSheetFragment<Presenter>(), View {

    private var appbar: AppBarLayout? = null
    private var tvNoBackQuestionTitle: TranslatableTextDrView? = null
    private var vBack: LinearLayout? = null
    private var vBackTitle: TranslatableTextDrView? = null
    private var vClose: DrImageView? = null
    private var llAppBarContent: LinearLayout? = null
    private var tvQuestionTitle: TranslatableTextDrView? = null
    private var vgAnswersContainer: FrameLayout? = null
    private var vAnswerContainer: FrameLayout? = null
    private var bNext: TranslatableTextDrView? = null
    private var vgFullScreenLoader: FrameLayout? = null

    override val contentLayoutId = R.layout.s_smart_chat_answers

    override val presenter by lazy { Presenter(this) }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        appbar = view.findViewById(R.id.appbar)
        tvNoBackQuestionTitle = view.findViewById(R.id.tvNoBackQuestionTitle)
        vBack = view.findViewById(R.id.vBack)
        vBackTitle = view.findViewById(R.id.vBackTitle)
        vClose = view.findViewById(R.id.vClose)
        llAppBarContent = view.findViewById(R.id.llAppBarContent)
        tvQuestionTitle = view.findViewById(R.id.tvQuestionTitle)
        vgAnswersContainer = view.findViewById(R.id.vgAnswersContainer)
        vAnswerContainer = view.findViewById(R.id.vAnswerContainer)
        bNext = view.findViewById(R.id.bNext)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)

        lockScroll(true)

        vClose?.setOnClickListener { presenter.refuseQuestion() }
        vBack?.setOnClickListener { presenter.onBackClicked() }
        // Requires that changeAnswersViewType has already placed a child fragment. If the
        // container is still empty, the lookup returns null and the cast throws.
        bNext?.setOnClickListener {
            presenter.sendAnswer(
                (childFragmentManager.findFragmentById(R.id.vgAnswersContainer) as SmartChatAnswerFragment<*>).answer
            )
        }
    }

    override fun applyTheme() {
        bNext?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.POLLAR2)
    }

    /**
     * Runs the same send path as a tap on bNext.
     */
    fun performNextClick() {
        bNext?.performClick()
    }

    /**
     * Both title views get the text, because setBackViewVisibility keeps exactly one of them
     * visible.
     */
    override fun setTitle(title: String) {
        tvQuestionTitle?.text = title
        tvNoBackQuestionTitle?.text = title
    }

    override fun setBackButtonTitle(title: String) {
        vBackTitle?.text = title
    }

    /**
     * With the back row shown, the title appears as tvQuestionTitle next to it. Without it, only
     * tvNoBackQuestionTitle is shown.
     */
    override fun setBackViewVisibility(visible: Boolean) {
        vBack?.goneIf(!visible)
        tvQuestionTitle?.goneIf(!visible)
        tvNoBackQuestionTitle?.goneIf(visible)
    }

    /**
     * The callback runs when the show or hide animation ends, so the presenter can order its next
     * step after the loader change.
     */
    override fun setSendAnswerLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        if (visible)
            showAnimation(listOf(vgFullScreenLoader), onAnimationEndCallback = onAnimationComplete)
        else
            goneAnimation(listOf(vgFullScreenLoader), onAnimationEndCallback = onAnimationComplete)
    }

    override fun changeAnswersViewType(type: AnswerViewType) {
        // Sending stays disabled until the new child reports a ready answer through the callback
        // set below.
        bNext?.isEnabled = false
        val newAnswerView = when (type) {
            AnswerViewType.TEXT -> TextSmartChatAnswerFragment()
            AnswerViewType.DOUBLE_PICKER -> DoublePickerSmartChatAnswerFragment()
            AnswerViewType.SINGLE_PICKER -> SinglePickerSmartChatAnswerFragment()
            AnswerViewType.MULTI -> MultiSmartChatAnswerFragment()
            AnswerViewType.SINGLE_SIMPLE -> SingleSimpleSmartChatAnswerFragment()
        }
        newAnswerView.onAnswerReadyChanged = { bNext?.isEnabled = it }
        // MULTI gets height 0 with weight 1, so it fills the space left in the parent
        // LinearLayout. Other types wrap their content with no weight.
        vgAnswersContainer?.layoutParams = when (type) {
            AnswerViewType.MULTI -> LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f
            )
            else -> LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0f
            )
        }
        // Full screen is requested only for MULTI, to match the weighted layout above.
        setFullScreen(type == AnswerViewType.MULTI)
        // commitAllowingStateLoss lets the swap run even after the fragment's state is saved, at
        // the cost of losing it on restore.
        childFragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(R.id.vgAnswersContainer, newAnswerView)
            .commitAllowingStateLoss()
    }

}
