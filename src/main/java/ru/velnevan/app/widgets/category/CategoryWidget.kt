/*
 * Renders a selectable category chip whose background and text colour switch with the view's
 * selected state. setData draws the state drawables, stores the category id and sets the initial
 * selection from the model. While the view is attached, it listens to the injected RefreshId
 * stream and marks itself selected only when an emitted id equals the stored categoryId. This lets
 * one emission deselect every other chip. Detaching drops the subscription, and the next attach
 * creates a new one.
 */
package ru.velnevan.app.widgets.category

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.LinearLayout

import io.reactivex.disposables.CompositeDisposable

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.RIPPLE_COLOR
import ru.velnevan.app.models.services.refresh_id.RefreshId
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.views.TranslatableTextDrView

class CategoryWidget(context: Context, attr: AttributeSet) : LinearLayout(context, attr), Widget, KoinComponent {
    private lateinit var tvCategory: TranslatableTextDrView
    private val refreshId: RefreshId by inject()
    private val composer: Composer by inject()
    /**
     * Stays null until the first setData. The subscription compares every emitted id against this
     * value.
     */
    private var categoryId: Int? = null
    /**
     * Holds only the selection subscription. It is cleared on detach and refilled on attach.
     */
    private val compositeDisposable = CompositeDisposable()

    init {
        inflate(context, R.layout.w_shop_category, this)
        tvCategory = findViewById(R.id.tvCategory)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribed while attached, not per bind, so a reused view follows whichever category it
        // currently shows.
        subscribeOnSelectCategory()
    }

    override fun onDetachedFromWindow() {
        // clear() disposes the current subscription but, unlike dispose(), keeps the container
        // usable. The next onAttachedToWindow can then add a new one.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    override fun setData(item: ItemData) {
        item as CategoryPresModel
        // Converted to Int so it can be compared with the ids emitted by refreshId.onChangedId.
        categoryId = item.id.toInt()

        // StateListDrawable picks the first state that matches. The empty state array matches
        // every state, so the selected entry must be added before it. Otherwise the COAL2
        // background would show even when the chip is selected. Both entries fade over 300 ms when
        // the state changes.
        tvCategory.background = StateListDrawable().apply {
            setEnterFadeDuration(300)
            setExitFadeDuration(300)
            addState(
                intArrayOf(android.R.attr.state_selected),
                RippleDrawable(
                    ColorStateList.valueOf(RIPPLE_COLOR),
                    GradientDrawable().apply {
                        // The 8 dp corner radius is the same in both states, so only the fill
                        // colour changes on selection.
                        cornerRadius = dp(8, tvCategory.context).toFloat()
                        setColor(ColorUtils.findColor(tvCategory.context, ColorCodes.COAL5))
                    },
                    null
                )
            )
            addState(
                intArrayOf(),
                RippleDrawable(
                    ColorStateList.valueOf(RIPPLE_COLOR),
                    GradientDrawable().apply {
                        cornerRadius = dp(8, tvCategory.context).toFloat()
                        setColor(ColorUtils.findColor(tvCategory.context, ColorCodes.COAL2))
                    },
                    null
                )
            )
        }

        // The second state is negated with a minus sign, so it means not selected. A selected chip
        // has white text, and any other state uses POLLAR5.
        tvCategory.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(-android.R.attr.state_selected)
                ),
                intArrayOf(
                    tvCategory.context.getColorCompat(android.R.color.white),
                    ColorUtils.findColor(tvCategory.context, ColorCodes.POLLAR5)
                )
            )
        )

        tvCategory.text = item.title
        // This gives the initial state only. Later emissions from onChangedId can flip it without
        // a new setData.
        tvCategory.isSelected = item.isSelected
        // Each bind replaces the listener, so the callback always receives the model this view was
        // last bound with.
        setOnClickListener { item.onClick(item) }
    }

    /**
     * Adds one subscription per attach. The subscription updates the selected state, and the
     * drawables and text colours set in setData follow that state. This subscription changes only
     * isSelected and leaves the model untouched.
     */
    private fun subscribeOnSelectCategory() {
        compositeDisposable.add(
            refreshId
                .onChangedId
                .compose(composer.observable())
                .subscribe { id ->
                    tvCategory.isSelected = categoryId == id
                }
        )
    }
}
