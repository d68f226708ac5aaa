/*
 * Draws one time slot as a rounded, stroked text label whose style shows whether its id matches
 * the selected id. setData stores the slot id and text, then redraws. The selected id comes from
 * the injected RefreshId's onChangedId stream, and each emission updates selectedSlotId and
 * restyles the label. The subscription lives in a CompositeDisposable, which is cleared on detach
 * and recreated on attach when empty, so the view listens only while attached.
 */
package ru.velnevan.app.widgets.appeal_slot

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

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

class AppealSlotWidget(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet), Widget, KoinComponent {

    private lateinit var tvSlot: TextView
    /**
     * Koin resolves refreshId and composer lazily on first access, which happens during the init
     * subscription.
     */
    private val refreshId: RefreshId by inject()
    private val composer: Composer by inject()
    var slot: Int? = null
    var selectedSlotId: Int? = null
    /**
     * Holds the onChangedId subscription. Its size tells onAttachedToWindow whether a new one is
     * needed.
     */
    private val compositeDisposable = CompositeDisposable()

    init {
        inflate(context, R.layout.w_appeal_slot, this)

        tvSlot = findViewById(R.id.tvSlot)

        // The subscription is made in init and renewed on attach, so every later setData shares it.
        subscribeOnChangedId()
    }

    override fun setData(item: ItemData) {
        // The cast throws for other item types. This local slot shadows the property, which is why
        // the next line writes this.slot.
        val slot = item as AppealSlotPresModel

        this.slot = slot.id
        tvSlot.text = slot.text

        // setData draws the unselected style, then applies the last known selection. Later
        // selection changes arrive through refreshId.onChangedId.
        tvSlot.setTextColor(ColorUtils.findColor(context, ColorCodes.POLLAR6))
        tvSlot.background = GradientDrawable().apply {
            setStroke(dp(1, context), ColorUtils.findColor(context, ColorCodes.COAL2))
            setColor(parseColor("#fcfcfc"))
            cornerRadius = dp(6, context).toFloat()
        }
        tvSlot.typeface = ResourcesCompat.getFont(context, R.font.medium)
        refreshSelectSlot()

        // The click passes the whole model to its own onClick. The widget does not change
        // selectedSlotId itself; only an onChangedId emission does.
        setOnClickListener {
            slot.onClick(slot)
        }
    }

    /**
     * Compares the two Int? values by value. For example, slot 5 with selectedSlotId 5 gives bold
     * text and a 2 dp LEAD2 stroke on a LEAD1 fill, while selectedSlotId 7 gives the medium, 1 dp
     * COAL2 style.
     */
    private fun refreshSelectSlot() {
        val slotSelect = slot == this.selectedSlotId

        if (slotSelect) {
            tvSlot.setTextColor(ColorUtils.findColor(context, ColorCodes.LEAD2))
            tvSlot.background = GradientDrawable().apply {
                setStroke(dp(2, context), ColorUtils.findColor(context, ColorCodes.LEAD2))
                setColor(ColorUtils.findColor(context, ColorCodes.LEAD1))
                cornerRadius = dp(6, context).toFloat()
            }
            tvSlot.typeface = ResourcesCompat.getFont(context, R.font.bold)
        } else {
            tvSlot.setTextColor(ColorUtils.findColor(context, ColorCodes.POLLAR6))
            tvSlot.background = GradientDrawable().apply {
                setStroke(dp(1, context), ColorUtils.findColor(context, ColorCodes.COAL2))
                setColor(parseColor("#fcfcfc"))
                cornerRadius = dp(6, context).toFloat()
            }
            tvSlot.typeface = ResourcesCompat.getFont(context, R.font.medium)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The init subscription covers the first attach. After a detach has cleared it, the size
        // is 0 and one new subscription is made, so attaching twice never stacks two.
        if (compositeDisposable.size() == 0) subscribeOnChangedId()
    }

    override fun onDetachedFromWindow() {
        // clear() disposes the subscription but keeps the container usable, which lets a later
        // attach add a fresh one.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    private fun subscribeOnChangedId() {
        compositeDisposable.add(
                refreshId.onChangedId
                        .compose(composer.observable())
                        .subscribe {
                            // Stores the emitted id and restyles at once, so this label turns
                            // selected only when the id equals its slot and plain otherwise.
                            selectedSlotId = it
                            refreshSelectSlot()
                        }
        )
    }
}
