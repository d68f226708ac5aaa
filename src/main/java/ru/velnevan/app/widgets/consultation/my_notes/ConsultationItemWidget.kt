/*
 * Renders one consultation card. init inflates i_consultation_widget and caches each child view.
 * setData casts the item, paints the icon backgrounds and placeholder tints, and picks text
 * colours from the status and type. It then fills the texts, loads both photos with Glide and
 * wires the click handlers. Each setData call overwrites every text, colour, image and listener,
 * so binding another model leaves nothing behind from the previous one.
 */
package ru.velnevan.app.widgets.consultation.my_notes

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.consultations.ConsultationType
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.views.TranslatableTextDrView

class ConsultationItemWidget(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs), Widget {

    /**
     * These views are looked up once in init, and setData only changes their content. The
     * placeholder images are tinted, and the photo views receive the Glide loads.
     */
    private lateinit var tvTime: TranslatableTextDrView
    private lateinit var vgIconWrapperService: FrameLayout
    private lateinit var ivPhotoPlaceholderService: AppCompatImageView
    private lateinit var ivServicePhoto: AppCompatImageView
    private lateinit var ivPhotoPlaceholderMedcard: AppCompatImageView
    private lateinit var vgIconWrapperPatient: FrameLayout
    private lateinit var ivPhotoMedcard: AppCompatImageView
    private lateinit var tvStatusConsultation: TranslatableTextDrView
    private lateinit var tvServiceTitle: TranslatableTextDrView
    private lateinit var tvServiceContent: TranslatableTextDrView
    private lateinit var tvNamePatient: TranslatableTextDrView
    private lateinit var tvAppointmentTypes: TranslatableTextDrView

    init {
        inflate(context, R.layout.i_consultation_widget, this)
        tvTime = findViewById(R.id.tvTime)
        vgIconWrapperService = findViewById(R.id.vgIconWrapperService)
        ivPhotoPlaceholderService = findViewById(R.id.ivPhotoPlaceholderService)
        ivServicePhoto = findViewById(R.id.ivServicePhoto)
        ivPhotoPlaceholderMedcard = findViewById(R.id.ivPhotoPlaceholderMedcard)
        vgIconWrapperPatient = findViewById(R.id.vgIconWrapperPatient)
        ivPhotoMedcard = findViewById(R.id.ivPhotoMedcard)
        tvStatusConsultation = findViewById(R.id.tvStatusConsultation)
        tvServiceTitle = findViewById(R.id.tvServiceTitle)
        tvServiceContent = findViewById(R.id.tvServiceContent)
        tvNamePatient = findViewById(R.id.tvNamePatient)
        tvAppointmentTypes = findViewById(R.id.tvAppointmentTypes)
    }

    override fun setData(item: ItemData) {

        // Any other ItemData throws ClassCastException here, and item is smart-cast from this line
        // on.
        item as ConsultationPresModel

        // Both icon wrappers get a LEAD1 oval and both placeholders a LEAD2 tint, whatever the
        // model holds.
        vgIconWrapperService.background =
            ColorUtils.drawableOval(context, ColorCodes.LEAD1)

        vgIconWrapperService.background =
            ColorUtils.drawableOval(context, ColorCodes.LEAD1)

        vgIconWrapperPatient.background =
            ColorUtils.drawableOval(context, ColorCodes.LEAD1)

        vgIconWrapperPatient.background =
            ColorUtils.drawableOval(context, ColorCodes.LEAD1)

        ivPhotoPlaceholderService.setTintColor(
            color = ColorUtils.findColor(context, ColorCodes.LEAD2)
        )

        ivPhotoPlaceholderMedcard.setTintColor(
            color = ColorUtils.findColor(context, ColorCodes.LEAD2)
        )
        // The type label keeps its type colour only for the five listed statuses. For example, NEW
        // with LABORATORY gives ACCENT6, while any status outside the list gives POLLAR4 whatever
        // the type.
        val typeColor =
            if (item.status in listOf(
                    ConsultationStatus.CONNECTED,
                    ConsultationStatus.NEW,
                    ConsultationStatus.WAITING,
                    ConsultationStatus.ANALYZES_AWAITING,
                    ConsultationStatus.ANALYZES_PLACED
                )
            ) {
                findColorType(item.type)
            } else {
                ColorUtils.findColor(tvAppointmentTypes.context, ColorCodes.POLLAR4)
            }
        tvAppointmentTypes.setTextColor(typeColor)

        // Only ANALYZES_AWAITING is highlighted in ACCENT4; every other status text uses POLLAR4.
        val statusColor =
            if (item.status == ConsultationStatus.ANALYZES_AWAITING) {
                ColorUtils.findColor(tvStatusConsultation.context, ColorCodes.ACCENT4)
            } else ColorUtils.findColor(tvStatusConsultation.context, ColorCodes.POLLAR4)

        tvStatusConsultation.setTextColor(statusColor)

        tvServiceContent.text = item.serviceContent
        tvTime.text = item.time
        tvNamePatient.text = item.patientName
        // Kotlin's uppercase() uses Locale.ROOT, so these labels are upper-cased the same way on
        // every device locale.
        tvServiceTitle.text = item.serviceTitle.uppercase()
        tvAppointmentTypes.text = item.typeString.uppercase()
        tvStatusConsultation.text = item.statusText

        // Both photos are requested at 48 dp, converted to pixels by dp, and Glide crops them to a
        // circle.
        GlideApp.with(context)
            .load(item.servicePhoto)
            .override(dp(48, context))
            .circleCrop()
            .into(ivServicePhoto)

        GlideApp.with(context)
            .load(item.patientPhoto)
            .override(dp(48, context))
            .circleCrop()
            .into(ivPhotoMedcard)

        // A lab consultation with a labId goes to onLabolatoryClick with item.id. A lab item
        // without a labId, and every non-lab item, falls back to onClick.
        setOnClickListener {
            if (item.isLab && item.labId != null) {
                item.onLabolatoryClick(item.id)
            } else {
                item.onClick()
            }
        }
        // The icon opens doctor details only for a non-lab item with no labId and no doctorFake
        // flag. For example, isLab false, labId null and doctorFake true disables it.
        if (!item.isLab && item.labId == null && !item.doctorFake) {
            vgIconWrapperService.setOnClickListener { item.onDoctorDetails() }
        } else {
            // Android's setOnClickListener makes a view clickable even when passed null, so
            // isClickable must be cleared after it so that taps reach the card.
            vgIconWrapperService.setOnClickListener(null)
            vgIconWrapperService.isClickable = false
        }
    }

    /**
     * Maps the consultation type to its label colour: CLINIC gives ACCENT4, LABORATORY gives
     * ACCENT6, and any other type gives LEAD2.
     */
    private fun findColorType(type: ConsultationType): Int {
        return when (type) {
            ConsultationType.CLINIC -> ColorUtils.findColor(context, ColorCodes.ACCENT4)
            ConsultationType.LABORATORY -> ColorUtils.findColor(context, ColorCodes.ACCENT6)
            else -> ColorUtils.findColor(context, ColorCodes.LEAD2)
        }
    }
}
