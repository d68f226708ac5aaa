/*
 * Bottom sheet that shows the medcard list produced by Presenter and a title passed through its
 * arguments. The presenter is created lazily with this fragment as its view. initView binds the
 * views and the close button. The presenter then pushes widget lists and loader toggles back
 * through the View methods.
 */
package ru.velnevan.app.ui.select_medcard.single_medcard_adult

import android.os.Bundle
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

/**
 * Попап выбора медкарты взрослого.
 */

class SelectAdultMedcardPopup : MvpBottomSheetFragment<Presenter>(), View {

  companion object {
    private const val ARG_TITLE = "ARG_TITLE"

    fun newInstance(title: String) = SelectAdultMedcardPopup().apply {
      // A newly built fragment has null arguments, so a fresh Bundle holding the title is created
      // here.
      arguments = arguments ?: Bundle().apply {
        putString(ARG_TITLE, title)
      }
    }
  }

  override val presenter: Presenter by lazy { Presenter(this) }

  private var tvTitle: TranslatableTextDrView? = null
  private var bClose: DrImageView? = null
  private var rvMedcards: ListWidget? = null
  private var pbLoader: LoaderDrView? = null

  override val contentLayoutId: Int = R.layout.p_select_adult_medcard

  /**
   * Keeps no state of its own. Reading or writing it forwards to the presenter and creates the
   * presenter if it does not exist yet.
   */
  var onMedcardChanged: (() -> Unit)?
    get() = presenter.onMedcardChanged
    set(value) {
      presenter.onMedcardChanged = value
    }

  override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
    tvTitle = view.findViewById(R.id.tvTitle)
    bClose = view.findViewById(R.id.bClose)
    rvMedcards = view.findViewById(R.id.rvMedcards)
    pbLoader = view.findViewById(R.id.pbLoader)

    // requireArguments throws if the fragment was created without arguments, so it must come from
    // newInstance.
    tvTitle?.text = requireArguments().getString(ARG_TITLE)

    bClose?.setOnClickListener { presenter.closeScreen() }
  }

  override fun refreshMedcards(list: List<WidgetItem>) {
    rvMedcards?.setDataHideProgress(list)
  }

  override fun setChangeMedcardLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
    // visible = true fades the list out and the loader in; false does the reverse. Each phase
    // takes 150 ms, and onAnimationComplete runs after both phases end.
    goneAndShowAnimation(
      goneViews = listOf(if (visible) rvMedcards else pbLoader),
      visibleViews = listOf(if (visible) pbLoader else rvMedcards),
      goneDuration = 150L,
      visibleDuration = 150L,
      onAnimationEndCallback = onAnimationComplete
    )
  }

}
