/*
 * Displays one agreement row in a list, with an icon the user toggles to accept and a label read
 * from cached translations. Tapping the icon flips isAccept, swaps the icon and then reports the
 * new state through onAgreementsAccepted. Tapping elsewhere on the row calls onShowAgreements. The
 * first bind toggles acceptance once, so a new holder starts out accepted.
 */
package ru.velnevan.app.ui.confirm_create_order.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository

class OrderAgreementsViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_order_item_agreement, parent, false)),
    KoinComponent {

    var isAccept = false

    /**
     * Guards the initial toggle so that rebinding the same holder does not flip acceptance again.
     */
    private var isBound = false

    private val translationsRepository: TranslationsRepository by inject()
    private val tvConfirm = itemView.findViewById<TextView>(R.id.tvConfirm)
    private val bAccept = itemView.findViewById<ImageView>(R.id.bAccept)

    var onAgreementsAccepted: (Boolean) -> Unit = {}
    var onShowAgreements: () -> Unit = {}

    fun bind() {
        val itemView = itemView

        if (!isBound) {
            isBound = true
            toggleAcceptAgreements()
        }
        // Locale.ROOT keeps the capitalization of the first character independent of the device
        // locale.
        tvConfirm.text = translationsRepository.findTranslationInCache("confirm.order.confirm.text.2")
            .replaceFirstChar { it.uppercase(Locale.ROOT) }

        bAccept.setOnClickListener {
            // Toggling happens before the callback, so listeners receive the new value.
            toggleAcceptAgreements()
            onAgreementsAccepted.invoke(isAccept)
        }

        itemView.setOnClickListener {
            onShowAgreements.invoke()
        }
    }

    private fun toggleAcceptAgreements() {
        isAccept = !isAccept
        if (isAccept)
            bAccept.setImageResource(R.drawable.ic_success_3c3c3c)
        else
            bAccept.setImageResource(R.drawable.oval_stroke_2_3c3c3c)
    }
}
