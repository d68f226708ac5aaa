/*
 * Shows one consultation row in a RecyclerView. bind copies the model's times, title and subtitle
 * into the inflated layout, then picks a text and indicator palette from isActive. Colors come
 * from the injected ThemeRepository by ColorCodes key, except an active row's own color and
 * statusColor. The click listener is set again on every bind, so a recycled holder reports the
 * model it currently shows.
 */
package ru.velnevan.app.ui.telecheckup.steps.consultation.view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.telecheckup.steps.consultation.ConsultationItemPresModel
import ru.velnevan.app.utils.dp

class ConsultationViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.i_telecheckup_consultation_consultation, parent, false)
    ),
    KoinComponent {
    private val themeRepository: ThemeRepository by inject()

    /**
     * Defaults to a no-op. The listener in bind reads this property when the click happens, not
     * when bind runs, so a callback assigned after bind still takes effect.
     */
    var onClick = { _: ConsultationItemPresModel.Consultation -> }

    /**
     * Looked up once per holder. A view missing from the layout yields null, and every write in
     * bind skips it through the safe call.
     */
    private val tvStartTime = itemView.findViewById<TextView?>(R.id.tvStartTime)
    private val tvEndTime = itemView.findViewById<TextView?>(R.id.tvEndTime)
    private val vEventIndicator = itemView.findViewById<View?>(R.id.vEventIndicator)
    private val tvTitle = itemView.findViewById<TextView?>(R.id.tvTitle)
    private val tvAppointmentType = itemView.findViewById<TextView?>(R.id.tvAppointmentType)

    fun bind(model: ConsultationItemPresModel.Consultation) {
        // bind
        tvStartTime?.text = model.fromTime
        tvEndTime?.text = model.toTime

        vEventIndicator?.background = GradientDrawable().apply {
            setColor(model.color)
            cornerRadius = 2.dp(itemView.context).toFloat()
        }

        tvTitle?.text = model.title
        tvAppointmentType?.text = model.subTitle

        // Both branches style the same five views, so a recycled holder gets a fresh palette. In
        // the active branch, a null findColor result leaves that view's text color from its
        // earlier bind.
        if (model.isActive) {
            themeRepository.findColor(ColorCodes.POLLAR4)?.let {
                tvStartTime?.setTextColor(it)
            }
            themeRepository.findColor(ColorCodes.POLLAR4)?.let {
                tvEndTime?.setTextColor(it)
            }

            vEventIndicator?.background = GradientDrawable().apply {
                setColor(model.color)
                cornerRadius = 2.dp(itemView.context).toFloat()
            }

            themeRepository.findColor(ColorCodes.POLLAR6)?.let {
                tvTitle?.setTextColor(it)
            }

            tvAppointmentType?.setTextColor(model.statusColor)
        } else {
            // Inactive rows ignore model.color and statusColor and use COAL4 for the times and the
            // indicator.
            tvStartTime?.setTextColor(themeRepository.requireColor(ColorCodes.COAL4))
            tvEndTime?.setTextColor(themeRepository.requireColor(ColorCodes.COAL4))

            vEventIndicator?.background = GradientDrawable().apply {
                setColor(themeRepository.requireColor(ColorCodes.COAL4))
                cornerRadius = 2.dp(itemView.context).toFloat()
            }

            tvTitle?.setTextColor(themeRepository.requireColor(ColorCodes.POLLAR5))

            tvAppointmentType?.setTextColor(themeRepository.requireColor(ColorCodes.POLLAR5))
        }

        // listen
        itemView.setOnClickListener {
            onClick(model)
        }
    }
}
