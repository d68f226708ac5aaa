/*
 * Renders one telecheckup step as a card with a category, a title, a description, a status text
 * and a segmented progress bar. setData first picks the bar's ring and segment colors from
 * countSteps and currentStepInList. It then sets the count and the position only for values that
 * are present, and logs any that are missing. The status text is LEAD2 only when both step values
 * are missing and COAL8 otherwise. A tap passes the step id to the model's onClick.
 */
package ru.velnevan.app.widgets.telecheckup

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.logD
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.views.progress_bar.ProgressBarSegment

class TelecheckupItemWidget(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs),
    Widget {

    private var tvCategory: TranslatableTextDrView
    private var tvNote: TranslatableTextDrView
    private var tvDescription: TranslatableTextDrView
    private var pbs: ProgressBarSegment
    private var tvStatus: TranslatableTextDrView

    init {
        inflate(context, R.layout.i_telechackup_widget, this)
        tvCategory = findViewById(R.id.tvCategory)
        tvNote = findViewById(R.id.tvNote)
        tvDescription = findViewById(R.id.tvDescription)
        pbs = findViewById(R.id.pbs)
        tvStatus = findViewById(R.id.tvStatus)
    }

    override fun setData(item: ItemData) {
        item as TelechackupPresModel

        // A step value is missing, so the ring and the segments are drawn in LEAD2 to show
        // that progress is unknown.
        if (item.countSteps == null || item.currentStepInList == null) {
            pbs.background = ColorUtils.drawableOvalStroke(pbs.context, 5, ColorCodes.LEAD2)
            pbs.setSegmentBackgroundColor(ColorUtils.findColor(pbs.context, ColorCodes.LEAD2))
        }

        // Both values are known, so the colors depend on whether the last step is reached. If only
        // one value is null, the branch above sets the colors.
        if (item.countSteps != null && item.currentStepInList != null) {
            setColorPbs(item.countSteps, item.currentStepInList)
        }

        // The selected segment color is LEAD2 in every case, whichever branch set the other
        // colors.
        pbs.setSegmentSelectedBackgroundColor(
            ColorUtils.findColor(pbs.context, ColorCodes.LEAD2)
        )

        // When the count is null, this call sets no count on the bar.
        if (item.countSteps != null) {
            pbs.setSegmentCount(item.countSteps)
        } else {
            logD("Unknown number of steps")
        }

        if (item.currentStepInList != null) {
            pbs.setPosition(index = item.currentStepInList)
        } else {
            logD("Current step unknown")
        }

        // This runs after the count and the position have been set.
        pbs.pause()

        // LEAD2 needs both values to be null. For example, with countSteps 3 and a null
        // currentStepInList, the bar uses LEAD2 colors but the status text is COAL8.
        val findColor = if (item.countSteps == null && item.currentStepInList == null) {
            ColorUtils.findColor(tvStatus.context, ColorCodes.LEAD2)
        } else ColorUtils.findColor(tvStatus.context, ColorCodes.COAL8)

        tvStatus.setTextColor(findColor)
        tvDescription.setText(item.description)
        tvNote.setText(item.title)
        tvStatus.setText(item.titleStep)
        tvCategory.setText(item.category)

        // The listener is replaced on each bind, and the handler gets only the id, not the model.
        setOnClickListener {
            item.onClick.invoke(item.id)
        }
    }

    /**
     * In both branches the ring stroke is COAL2 with width 5; only the segment color differs. For
     * countSteps 4 and currentStepInList 4 the difference is 0, so the segments are LEAD2. For 4
     * and 2, or for 3 and 4, they are COAL3.
     */
    private fun setColorPbs(countSteps: Int, currentStepInList: Int) {
        if (countSteps - currentStepInList == 0) {
            pbs.background = ColorUtils.drawableOvalStroke(pbs.context, 5, ColorCodes.COAL2)
            pbs.setSegmentBackgroundColor(ColorUtils.findColor(pbs.context, ColorCodes.LEAD2))
        } else {
            pbs.background = ColorUtils.drawableOvalStroke(pbs.context, 5, ColorCodes.COAL2)
            pbs.setSegmentBackgroundColor(ColorUtils.findColor(pbs.context, ColorCodes.COAL3))

        }
    }
}
