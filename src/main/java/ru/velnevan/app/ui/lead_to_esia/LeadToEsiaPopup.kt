/*
 * Shows a bottom sheet that offers to move to ESIA. Its close and lead buttons hand their clicks
 * to a lazily created Presenter, which receives this fragment as its view.
 */
package ru.velnevan.app.ui.lead_to_esia

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground

class LeadToEsiaPopup : MvpBottomSheetFragment<Presenter>(), View {

  override val contentLayoutId: Int = R.layout.p_lead_to_esia
  override val presenter: Presenter by lazy { Presenter(this) }

  private var bClose: ImageView? = null
  private var bLead: TextView? = null

  override fun initView(view: android.view.View, savedInstanceState: Bundle?) {

    bClose = view.findViewById(R.id.bClose)
    bLead = view.findViewById(R.id.bLead)

      bClose?.setOnClickListener {
        presenter.closeScreen()
      }

    bLead?.setOnClickListener {
        presenter.leadToEsia()
      }
  }

  override fun applyTheme() {
    // The buttons are nullable fields set in initView, so if theming runs before initView it does
    // nothing.
    bLead?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
  }
}
