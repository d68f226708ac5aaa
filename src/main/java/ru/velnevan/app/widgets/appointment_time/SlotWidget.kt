/*
 * Shows one appointment time slot as a styled text chip that is highlighted when its id matches
 * the id most recently emitted by RefreshId.onChangedId. setData stores the slot id, sets the text
 * and click callback, then restyles through refreshSelectSlot. The subscription made in init, and
 * again after a detach, stores each emitted id in selectedSlotId and restyles. Subscriptions live
 * in compositeDisposable, which detach clears and attach refills only when it is empty.
 */
package ru.velnevan.app.widgets.appointment_time

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.services.refresh_id.RefreshId
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.views.TranslatableTextDrView

class SlotWidget
    @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), Widget, KoinComponent {

    // Both dependencies are resolved lazily from Koin on first use, which happens in
    // subscribeOnChangedId called from init.
    private val refreshId: RefreshId by inject()
    private val composer: Composer by inject()

    private val compositeDisposable = CompositeDisposable()

    private val tvText: TranslatableTextDrView

    // Slot id
    var slot: Int? = null

    // Last id emitted by onChangedId, null until the first emission; refreshSelectSlot compares it
    // with slot.
    var selectedSlotId: Int? = null

    init {
        inflate(context, R.layout.w_slot, this)
        tvText = findViewById(R.id.tvText)

        // Subscribing here means the first onAttachedToWindow finds the container non-empty and
        // does not add a second subscription.
        subscribeOnChangedId()
    }

    override fun setData(item: ItemData) {
        // Throws ClassCastException for any ItemData that is not a Slot; after the cast, item is
        // smart-cast too, which lets the click listener reach onClick.
        val slot = item as Slot
        // toInt keeps the low 32 bits of the Long id, so 4294967297 becomes 1 and compares equal
        // to a selected id of 1.
        this.slot = slot.id.toInt()

        tvText.text = slot.text

        val context = tvText.context

        // Draws the unselected style first, then refreshSelectSlot applies the stored selection.
        tvText.setTextColor(ColorUtils.findColor(context, ColorCodes.POLLAR6))

        val background = GradientDrawable()
        val strokeSize = dp(1, tvText.context)
        background.setStroke(strokeSize, ColorUtils.findColor(context, ColorCodes.COAL2))
        background.setColor("#fcfcfc".parseColor())
        background.cornerRadius = dp(6, tvText.context).toFloat()

        tvText.background = background

        tvText.typeface = ResourcesCompat.getFont(tvText.context, R.font.medium)

        // Passes the bound Slot to its own callback, so the handler receives the slot that was
        // tapped.
        setOnClickListener { item.onClick(item) }

        // Applies selectedSlotId right away, because an emission may have arrived before this slot
        // was set.
        refreshSelectSlot()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // clear() on detach empties the container but leaves it usable, so a size of 0 means a new
        // subscription is needed.
        if (compositeDisposable.size() == 0) subscribeOnChangedId()
    }

    override fun onDetachedFromWindow() {
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    private fun refreshSelectSlot() {
        val context = tvText.context

        // Plain == on Int? values; it also matches while both are still null, before setData and
        // before any emission.
        if (this.slot == this.selectedSlotId) {
            // Selected style: LEAD2 text and 2-unit stroke, LEAD1 fill and bold font; a new
            // drawable is built on every call.
            tvText.setTextColor(ColorUtils.findColor(context, ColorCodes.LEAD2))

            val background = GradientDrawable()
            val strokeSize = dp(2,tvText.context)
            background.setStroke(strokeSize, ColorUtils.findColor(context, ColorCodes.LEAD2))
            background.setColor(ColorUtils.findColor(context, ColorCodes.LEAD1))
            background.cornerRadius = dp(6, tvText.context).toFloat()

            tvText.background = background
            tvText.typeface = ResourcesCompat.getFont(tvText.context, R.font.bold)

        } else {
            // This unselected style is identical to the one setData draws first.
            tvText.setTextColor(ColorUtils.findColor(context, ColorCodes.POLLAR6))

            val background = GradientDrawable()
            val strokeSize = dp(1,tvText.context)
            background.setStroke(strokeSize, ColorUtils.findColor(context, ColorCodes.COAL2))
            background.setColor("#fcfcfc".parseColor())
            background.cornerRadius = dp(6, tvText.context).toFloat()

            tvText.background = background
            tvText.typeface = ResourcesCompat.getFont(tvText.context, R.font.medium)
        }
    }

    private fun subscribeOnChangedId() {
        compositeDisposable.add(
            refreshId.onChangedId
                .compose(composer.observable())
                .subscribe {
                    selectedSlotId = it
                    refreshSelectSlot()
                }
        )
    }
}
