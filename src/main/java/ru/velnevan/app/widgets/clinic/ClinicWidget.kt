/*
 * Renders one clinic appointment card. The layout is inflated and its views are looked up once at
 * construction, and setData fills them from a ClinicAppointment. Colors come from the injected
 * ThemeRepository, falling back to resource colors. Metro stations are fed into a nested
 * ListWidget as MetroItemWidget rows. The select-time button reports the clinic id back through
 * the item's callback.
 */
package ru.velnevan.app.widgets.clinic

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.visible
import ru.velnevan.app.widgets.metro.MetroItemWidget
import ru.velnevan.app.widgets.metro.MetroPresModel

class ClinicWidget : LinearLayout, Widget, KoinComponent {

    /**
     * Koin's inject is lazy, so the repository is resolved on first use, which happens in setData.
     */
    private val themeRepository by inject<ThemeRepository>()
    private val tvRating: TextView
    private val rvMetroItems: ListWidget
    private val bSelectTime: TextView
    private val tvClinicName: TextView
    private val tvAddress: TextView
    private val ivIcon: ImageView
    private val tvPrice: TextView
    private val tvTime: TextView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        inflate(context, R.layout.w_doctor_clinic, this)

        tvRating = findViewById(R.id.tvRating)
        rvMetroItems = findViewById(R.id.rvMetroItems)
        bSelectTime = findViewById(R.id.bSelectTime)
        tvClinicName = findViewById(R.id.tvClinicName)
        tvAddress = findViewById(R.id.tvAddress)
        ivIcon = findViewById(R.id.ivIcon)
        tvPrice = findViewById(R.id.tvPrice)
        tvTime = findViewById(R.id.tvTime)
    }

    override fun setData(item: ItemData) {
        // Any other ItemData type throws ClassCastException here.
        val data = item as ClinicAppointment

        // The rating badge is a rectangle with 10dp corners and a 1dp white outline. It is filled
        // with the theme's LEAD2 color, or with the lead_2 resource color when findColor returns
        // null.
        tvRating.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(themeRepository.findColor(ColorCodes.LEAD2) ?: context.getColorCompat(R.color.lead_2))
            cornerRadius = 10.dp(context).toFloat()
            setStroke(1.dp(context), Color.parseColor("#ffffff"))
        }
        bSelectTime.setThemeBackground(
            themeRepository,
            ColorCodes.LEAD2,
            ColorCodes.COAL2
        )
        tvClinicName.text = data.clinicTitle
        tvAddress.text = data.clinicAddress

        // The icon is requested at 48dp. The round clinic placeholder shows while loading, on
        // error and when clinicIcon is null.
        GlideApp
            .with(context)
            .load(data.clinicIcon)
            .override(48.dp(context))
            .placeholder(R.drawable.ic_clinic_placeholder_round)
            .error(R.drawable.ic_clinic_placeholder_round)
            .fallback(R.drawable.ic_clinic_placeholder_round)
            .into(ivIcon)
        tvRating.text = data.clinicRating

        if (!data.metroStations.isNullOrEmpty()) {
            // do nothing
        }
        // An empty station list yields an empty row list, and the list is made visible either way.
        rvMetroItems.setDataHideProgress(data.metroStations.mapData())
        rvMetroItems.visible()

        tvPrice.text = data.price
        tvTime.text = data.time

        // The listener is replaced on every setData call, so a reused widget always reports the
        // latest item's id.
        bSelectTime.setOnClickListener {
            data.onClick(data.clinicId)
        }
    }

    /**
     * The nullable receiver turns a null list into an empty one, and each station becomes exactly
     * one MetroItemWidget.
     */
    private fun List<MetroPresModel>?.mapData(): List<WidgetItem> =
        this?.map { MetroItemWidget(it) } ?: listOf()
}
