/*
 * Renders the notifications screen by observing the view model's state and event streams. initView
 * looks up the back button and the four content views, wires the back click and the list adapter,
 * and then subscribes. Each state handler calls visible() on exactly one of the empty message,
 * loader, list and authorization wrapper, and gone() on the other three, so no two of them show at
 * once. The NavigateUp event closes the top screen through screensManager.
 */
package ru.velnevan.app.ui.notifications

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.ui.authorization_suggest.AuthorizationSuggestFragment
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class NotificationsScreen : MvvmScreen<ViewModel>(R.layout.s_notifications) {

    override val viewModel: ViewModel by viewModel()
    /**
     * Created once with the screen and kept for its lifetime; each Content state replaces this
     * adapter's data rather than building a new adapter.
     */
    private val notificationsRecyclerViewAdapter = NotificationsRecyclerViewAdapter()

    /**
     * View references stay nullable until initView fills them, so every later use goes through a
     * safe call.
     */
    private var bBack: DrImageView? = null
    private var rvNotifications: RecyclerView? = null
    private var pbLoadNotifications: LoaderDrView? = null
    private var vNoNotifications: TranslatableTextDrView? = null
    private var vgAuthorizationFragmentWrapper: FrameLayout? = null

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        rvNotifications = view.findViewById(R.id.rvNotifications)
        pbLoadNotifications = view.findViewById(R.id.pbLoadNotifications)
        vNoNotifications = view.findViewById(R.id.vNoNotifications)
        vgAuthorizationFragmentWrapper = view.findViewById(R.id.vgAuthorizationFragmentWrapper)

        bBack?.setOnClickListener { viewModel.onBackClicked() }
        rvNotifications?.tuneVertical(notificationsRecyclerViewAdapter)

        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Empty -> handleScreenStateEmpty()
                is ScreenState.Content -> handleScreenStateContent(it)
                is ScreenState.AuthorizationRequired -> handleScreenStateAuthorizationRequired(it)
            }
        }
        observe(viewModel.screenEvents) {
            when (it) {
                is ScreenEvent.NavigateUp -> handleScreenEventNavigateUp()
            }
        }
    }

    private fun handleScreenStateLoading() {
        vNoNotifications?.gone()
        pbLoadNotifications?.visible()
        rvNotifications?.gone()
        vgAuthorizationFragmentWrapper?.gone()
    }

    private fun handleScreenStateEmpty() {
        vNoNotifications?.visible()
        pbLoadNotifications?.gone()
        rvNotifications?.gone()
        vgAuthorizationFragmentWrapper?.gone()
    }

    private fun handleScreenStateContent(state: ScreenState.Content) {
        vNoNotifications?.gone()
        pbLoadNotifications?.gone()
        rvNotifications?.visible()
        vgAuthorizationFragmentWrapper?.gone()
        // The data is pushed after the list is made visible, and each Content state hands the
        // adapter its full item list.
        notificationsRecyclerViewAdapter.setData(state.items)
    }

    private fun handleScreenStateAuthorizationRequired(state: ScreenState.AuthorizationRequired) {
        vNoNotifications?.gone()
        pbLoadNotifications?.gone()
        rvNotifications?.gone()
        vgAuthorizationFragmentWrapper?.visible()
        // Requires the layout to hold an AuthorizationSuggestFragment under this id: the non-null
        // cast throws if the fragment is missing or of another type. Its text is set again on
        // every AuthorizationRequired state.
        val fragment = childFragmentManager.findFragmentById(R.id.fragmentAuthorizationSuggest) as AuthorizationSuggestFragment
        fragment.setText(state.text)
    }

    private fun handleScreenEventNavigateUp() {
        screensManager.closeTopScreen()
    }
}
