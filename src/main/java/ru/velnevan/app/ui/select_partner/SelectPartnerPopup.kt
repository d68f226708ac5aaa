/*
 * Bottom sheet that lists partners and lets the user switch to one or go to product activation.
 * Its lazily created Presenter drives it through the View interface: refreshPartners feeds the
 * adapter, and setChangePartnerLoaderVisibility swaps the list and the loader with an animation.
 * Adapter taps go straight back to the presenter, as changePartner with the partner's id or as
 * showActivateProductScreen. The view fields stay null until initView assigns them.
 */
package ru.velnevan.app.ui.select_partner

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView

class SelectPartnerPopup: MvpBottomSheetFragment<Presenter>(), View {
	override val presenter: Presenter by lazy { Presenter(this) }
	override val contentLayoutId: Int = R.layout.p_select_partner
	private val partnersRecyclerViewAdapter: PartnersRecyclerViewAdapter by lazy {
		PartnersRecyclerViewAdapter().apply {
			onPartnerClicked = { presenter.changePartner(it.id) }
			onAddPartnerClicked = { presenter.showActivateProductScreen() }
		}
	}

	private var bClose: DrImageView? = null
	private var rvClinics: RecyclerView? = null
	private var pbLoader: LoaderDrView? = null

	override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
		// Инициализация view элементов
		bClose = view.findViewById(R.id.bClose)
		rvClinics = view.findViewById(R.id.rvClinics)
		pbLoader = view.findViewById(R.id.pbLoader)

		// Установка слушателей к view элементам
		bClose?.setOnClickListener { presenter.closeScreen() }

		// Установка адаптера к RecyclerView
		rvClinics?.tuneVertical(partnersRecyclerViewAdapter)
	}

	override fun refreshPartners(clinics: List<PartnersListItem>) {
		partnersRecyclerViewAdapter.setData(clinics)
		// The peek height is recomputed after every new list, so the collapsed sheet follows the
		// new content.
		refreshPeekHeight()
	}

	override fun setChangePartnerLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
		// При visible список скрывается, а лоадер показывается; иначе наоборот
		goneAndShowAnimation(
			listOf(if (visible) rvClinics else pbLoader),
			listOf(if (visible) pbLoader else rvClinics),
			150L,
			150L,
			onAnimationComplete
		)
	}

	override fun changeStatusBarColor() {
		context?.let {
			// Sets the status bar to the LEAD2 theme color, and does nothing while the fragment
			// has no context.
			activity?.window?.statusBarColor = ColorUtils.findColor(it, ColorCodes.LEAD2)
		}
	}
}
