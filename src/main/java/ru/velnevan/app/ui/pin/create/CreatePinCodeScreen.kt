/*
 * Screen for creating a PIN: ten digit keys and a delete key feed a ViewModel, and a horizontal
 * row of dots shows entry progress. The ViewModel publishes two streams. screenState is either
 * Loading, which shows the loader, or Content, whose Boolean list redraws the dots and hides the
 * loader. screenEvent NextStep triggers navigation. Where navigation goes depends on the app
 * flavor.
 */
package ru.velnevan.app.ui.pin.create

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.recycler_view_decorations.MarginBetweenHorizontalListDecoration
import ru.velnevan.app.utils.tuneHorizontal
import ru.velnevan.app.views.LoaderDrView

class CreatePinCodeScreen : MvvmScreen<ViewModel>(R.layout.s_create_pin_code) {
	override val viewModel by viewModel<ViewModel>()

	private val flavorsProvider by inject<FlavorsProvider>()

	private var bKey0: TextView? = null
	private var bKey1: TextView? = null
	private var bKey2: TextView? = null
	private var bKey3: TextView? = null
	private var bKey4: TextView? = null
	private var bKey5: TextView? = null
	private var bKey6: TextView? = null
	private var bKey7: TextView? = null
	private var bKey8: TextView? = null
	private var bKey9: TextView? = null
	private var rvDots: RecyclerView? = null
	private var bDelete: TextView? = null
	/**
	 * Lazy so the list is first built after initView has assigned the views; touching it earlier
	 * would freeze nulls into it. The list position equals the digit, so bKey7 sits at index 7 and
	 * reports 7 to the ViewModel.
	 */
	private val mNumPads by lazy { listOf(bKey0, bKey1, bKey2, bKey3, bKey4, bKey5, bKey6, bKey7, bKey8, bKey9) }
	private var screenLoader: LoaderDrView? = null

	private val dotsRecyclerViewAdapter = DotsRecyclerViewAdapter()

	override fun initView(view: View) {
		bKey0 = view.findViewById(R.id.bKey0)
		bKey1 = view.findViewById(R.id.bKey1)
		bKey2 = view.findViewById(R.id.bKey2)
		bKey3 = view.findViewById(R.id.bKey3)
		bKey4 = view.findViewById(R.id.bKey4)
		bKey5 = view.findViewById(R.id.bKey5)
		bKey6 = view.findViewById(R.id.bKey6)
		bKey7 = view.findViewById(R.id.bKey7)
		bKey8 = view.findViewById(R.id.bKey8)
		bKey9 = view.findViewById(R.id.bKey9)
		rvDots = view.findViewById(R.id.rvDots)
		bDelete = view.findViewById(R.id.bDelete)
		screenLoader = view.findViewById(R.id.screenLoader)

		rvDots?.apply {
			tuneHorizontal(dotsRecyclerViewAdapter)
			// Adds 24 dp of spacing between adjacent dots.
			addItemDecoration(MarginBetweenHorizontalListDecoration(24.dp(context)))
		}
		mNumPads.forEachIndexed { index, numPad ->
			numPad?.setOnClickListener {
				viewModel.onNumberInput(index)
			}
		}
		bDelete?.setOnClickListener {
			viewModel.onDeleteClicked()
		}

		// Each key gets an oval COAL2 background. This is skipped if the fragment has no context
		// at that moment.
		mNumPads.forEach {
			context?.let { context ->
				it?.background = GradientDrawable().apply {
					shape = GradientDrawable.OVAL
					setColor(ColorUtils.findColor(context, ColorCodes.COAL2))
				}
			}
		}

		// Loading shows the loader, and Content redraws the dots, which hides it again. Any other
		// state is ignored.
		observe(viewModel.screenState) { state ->
			if (state is ScreenState.Loading) {
				showLoader(true)
			} else if (state is ScreenState.Content) {
				refreshDots(state.items)
			}
		}
		observe(viewModel.screenEvent) { event ->
			if (event is ScreenEvent.NextStep) {
				nextStep()
			}
		}
	}

	private fun nextStep() {
		val flavor = flavorsProvider.getFlavor()

		// For DOCTOR_NEAR, a non-empty back stack means the screen was opened on top of another,
		// so it just closes. With an empty stack it resets to MainScreen. Every other flavor
		// always resets the stack to MainScreen.
		when (flavor) {
			Flavor.DOCTOR_NEAR -> {
				if (screensManager.getBackStackEntryCount() > 0) {
					screensManager.closeTopScreen()
				} else {
					screensManager.resetStackAndShowScreen(MainScreen())
				}
			}
			else -> screensManager.resetStackAndShowScreen(MainScreen())
		}
	}

	/**
	 * Each Boolean becomes one dot item in the adapter. The loader is hidden only once content has
	 * arrived.
	 */
	private fun refreshDots(states: List<Boolean>) {
		dotsRecyclerViewAdapter.setData(states)
		showLoader(false)
	}

	private fun showLoader(value: Boolean) {
		// The first list is animated to gone and the second shown. showLoader(true) passes an
		// empty first list and the loader second, so it appears; false swaps them.
		goneAndShowAnimation(if (value) listOf() else listOf(screenLoader), if (value) listOf(screenLoader) else listOf())
	}
}
