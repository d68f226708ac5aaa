/*
 * Renders one telecheckup step as a connector line, a check icon, a title and an underline marking
 * the selected step. setData colors the line, icon and title by completion status. It sets the
 * underline from the model's flag. The view also subscribes to ids emitted by RefreshId and
 * toggles the underline by comparing each id with its own stepId, so selection changes without a
 * rebind. The subscription starts in init, is cleared on detach and restarts on attach.
 */
package ru.velnevan.app.widgets.telecheckup.step

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.services.refresh_id.RefreshId
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setTintColor

class StepWidget(
  context: Context,
  attr: AttributeSet,
) : LinearLayout(context, attr), Widget, KoinComponent {

  private val refreshId: RefreshId by inject()
  private val composer: Composer by inject()

  private val compositeDisposable = CompositeDisposable()

  private val vLine: View
  private val ivCheckIcon: ImageView
  private val tvTitle: TextView
  private val vUnderline: View

  init {
    inflate(context, R.layout.w_telecheckup_step, this)

    vLine = findViewById(R.id.vLine)
    ivCheckIcon = findViewById(R.id.ivCheckIcon)
    tvTitle = findViewById(R.id.tvTitle)
    vUnderline = findViewById(R.id.vUnderline)

    subscribeOnChangedId()
  }

  override fun setData(item: ItemData) {
    val data = item as StepPresModel
    // Kept so that ids emitted later can be compared against this step without the model.
    this.stepId = data.id.toInt()

    val colorTitle = when (data.completeStatus) {
      TelecheckupStep.CompleteStatus.COMPLETE,
      TelecheckupStep.CompleteStatus.CURRENT,
      -> ColorUtils.findColor(context, ColorCodes.ACCENT4)
      else -> ColorUtils.findColor(context, ColorCodes.POLLAR6)
    }

    val colorLine = when (data.completeStatus) {
      TelecheckupStep.CompleteStatus.COMPLETE,
      TelecheckupStep.CompleteStatus.CURRENT,
      -> ColorUtils.findColor(context, ColorCodes.ACCENT4)
      else -> ColorUtils.findColor(context, ColorCodes.COAL4)
    }

    // The step at position 0 has no leading connector line, and every later step shows one.
    goneIf(vLine, data.position == 0)
    vLine.setBackgroundColor(colorLine)
    ivCheckIcon.setTintColor(colorLine)
    ivCheckIcon.setImageResource(
      when (data.completeStatus) {
        TelecheckupStep.CompleteStatus.COMPLETE -> R.drawable.ic_checkbox_checked
        else -> R.drawable.ic_checkbox_unchecked
      }
    )
    tvTitle.text = data.title
    tvTitle.setTextColor(colorTitle)
    // This sets only the initial underline; later emissions from refreshId override it through
    // refreshStep.
    goneIf(vUnderline, !data.selectStep)

    setOnClickListener { data.onClick(data) }
  }

  var selectedStepId: Int? = null
  var stepId: Int? = null

  private fun refreshStep() {
    // The underline is visible only while this step's id equals the last emitted id.
    goneIf(vUnderline, stepId != selectedStepId)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // init already subscribed, so the size check skips the first attach and resubscribes only
    // after a detach has cleared the container.
    if (compositeDisposable.size() == 0) subscribeOnChangedId()
  }

  override fun onDetachedFromWindow() {
    // clear disposes the subscriptions but leaves the container usable, which onAttachedToWindow
    // relies on to subscribe again.
    compositeDisposable.clear()
    super.onDetachedFromWindow()
  }

  /**
   * Called from init and again on reattach, so each emitted id updates this view without a new bind.
   */
  private fun subscribeOnChangedId() {
    compositeDisposable.add(
      refreshId.onChangedId
        .compose(composer.observable())
        .subscribe { selectedId ->
          this.selectedStepId = selectedId
          refreshStep()
        }
    )
  }
}
