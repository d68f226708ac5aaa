/*
 * Hosts a tab bar over a content area, sends tab clicks to the view model and renders what the
 * view model publishes. initView binds the bar and its items, maps clicked item ids to menu
 * values, registers a keyboard listener and subscribes to the view model's streams, which drive
 * badges, visibility, the selected tab, the hosted child fragment and update links. The
 * appointment observer is tied to the lifecycle at creation, and a pin-code check runs on each
 * start.
 */
package ru.velnevan.app.ui.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE
import com.rw.keyboardlistener.KeyboardUtils
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.ui.authorization_suggest.AuthorizationSuggestWrapperFragment
import ru.velnevan.app.ui.main.chat_assistant.ChatMainFragment
import ru.velnevan.app.ui.main.dev.DevMainFragment
import ru.velnevan.app.ui.main.my_notes.MyNotesMainFragment
import ru.velnevan.app.ui.main.settings.SettingsMainFragment
import ru.velnevan.app.ui.main.shop.ShopMainFragment
import ru.velnevan.app.ui.main.sign_up.SignUpMainFragment
import ru.velnevan.app.utils.IntentUtils
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.TabBarDrView
import ru.velnevan.app.views.TabBarItemDrView

class MainScreen : MvvmScreen<ViewModel>(R.layout.s_main) {
	private var tabBar: TabBarDrView? = null

	private var tShop: TabBarItemDrView? = null
	private var tMyNotes: TabBarItemDrView? = null
	private var tSignUp: TabBarItemDrView? = null
	private var tChat: TabBarItemDrView? = null
	private var tFiles: TabBarItemDrView? = null
	private var tProfile: TabBarItemDrView? = null
	private var tDevelop: TabBarItemDrView? = null


	override val viewModel: ViewModel by viewModel()

	private val appointmentObserverService: AppointmentObserverService by inject()

	/**
	 * Kept in a field so that onDestroyView removes the same instance that initView registered.
	 */
	private val keyboardToggleListener = KeyboardUtils.SoftKeyboardToggleListener { isOpen -> viewModel.onKeyboardToggled(isOpen) }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Added in onCreate, so the observer follows this screen's lifecycle events from creation
		// onward.
		lifecycle.addObserver(appointmentObserverService.lifecycleAppointmentObserver)
	}

	override fun onStart() {
		super.onStart()

		// Runs on every start, including each return from the background, not just the first
		// launch.
		viewModel.checkPinCodeRequired()
	}

	override fun onDestroyView() {
		// initView adds the listener each time a view is created, so this removal keeps one
		// listener per view.
		KeyboardUtils.removeKeyboardToggleListener(keyboardToggleListener)
		super.onDestroyView()
	}

	override fun initView(view: View) {
		tabBar = view.findViewById(R.id.tabBar)

		tShop = view.findViewById(R.id.tShop)
		tMyNotes = view.findViewById(R.id.tMyNotes)
		tSignUp = view.findViewById(R.id.tSignUp)
		tChat = view.findViewById(R.id.tChat)
		tFiles = view.findViewById(R.id.tFiles)
		tProfile = view.findViewById(R.id.tProfile)
		tDevelop = view.findViewById(R.id.tDevelop)


		// Item ids without a branch, such as tFiles, map to null and the click is dropped.
		tabBar?.onItemClickedCallback = {
			val menu = when (it) {
				R.id.tShop -> MainScreenContentService.Menu.SHOP
				R.id.tMyNotes -> MainScreenContentService.Menu.MY_NOTES
				R.id.tSignUp -> MainScreenContentService.Menu.SIGN_UP
				R.id.tChat -> MainScreenContentService.Menu.CHAT
				R.id.tProfile -> MainScreenContentService.Menu.PROFILE
				R.id.tDevelop -> MainScreenContentService.Menu.DEV
				else -> null
			}
			if (menu != null)
				viewModel.onMenuClicked(menu)
		}


		KeyboardUtils.addKeyboardToggleListener(requireActivity(), keyboardToggleListener)


		viewModel.let {
			observe(this, it.notificationMyNotes, ::setNotificationMyNotes)
			observe(this, it.notificationChat, ::setNotificationChat)
			observe(this, it.chatTabVisibility, ::setChatTabVisibility)
			observe(this, it.tabBarVisibility, ::setTabVisibility)
			observe(this, it.shopTabVisibility, ::setShopTabVisibility)
			observe(this, it.content, ::setContent)
			observe(this, it.selectedMenu, ::changeMenu)
			// An emitted URL is handled once per value and may be empty, which onUpdateClicked
			// treats as a store link.
			observe(this, it.updateUrl, ::onUpdateClicked)
		}
	}


	/**
	 * A non-empty URL opens in a Chrome custom tab. An empty one opens the Play store listing, but
	 * only while a context is attached. For example, "" with no context does nothing.
	 */
	private fun onUpdateClicked(url: String) {
		when {
			url.isNotEmpty() -> context?.let { IntentUtils.openChromeTabsWith(it, url) }
			context != null -> IntentUtils.openAppGooglePlayIntent()
		}
	}

	/**
	 * The inverse of the click mapping in initView. The when is exhaustive over Menu, so a new
	 * Menu value needs a branch here and in the click callback.
	 */
	private fun changeMenu(menu: MainScreenContentService.Menu) {
		tabBar?.changeSelectedItem(
				when (menu) {
					MainScreenContentService.Menu.SHOP -> R.id.tShop
					MainScreenContentService.Menu.MY_NOTES -> R.id.tMyNotes
					MainScreenContentService.Menu.SIGN_UP -> R.id.tSignUp
					MainScreenContentService.Menu.CHAT -> R.id.tChat
					MainScreenContentService.Menu.DEV -> R.id.tDevelop
					MainScreenContentService.Menu.PROFILE -> R.id.tProfile
				}
		)
	}

	private fun setNotificationMyNotes(value: Boolean) {
		tMyNotes?.notifications = value
	}

	private fun setNotificationChat(value: Boolean) {
		tChat?.notifications = value
	}

	private fun setChatTabVisibility(visible: Boolean) {
		// goneIf(!visible) hides the tab when visible is false.
		tChat?.goneIf(!visible)
	}

	private fun setTabVisibility(visible: Boolean) {
		tabBar?.goneIf(!visible)
	}

	private fun setShopTabVisibility(visible: Boolean) {
		tShop?.goneIf(!visible)
	}

	/**
	 * Every emission builds a new fragment instance, even for the same content type, and Shop and
	 * Authorization pass their data as arguments.
	 */
	private fun setContent(content: Content) {
		val fragment = when (content) {
			is Content.Shop -> ShopMainFragment.newInstance(content.categoryId)
			is Content.MyNotes -> MyNotesMainFragment()
			is Content.Authorization -> AuthorizationSuggestWrapperFragment.newInstance(content.text, content.toolbarTitle, false)
			is Content.SignUp -> SignUpMainFragment()
			is Content.Chat -> ChatMainFragment()
			is Content.Settings -> SettingsMainFragment()
			is Content.Dev -> DevMainFragment()

		}

		// Replaces whatever is in vgMainScreenContent and tags it with the class name.
		// commitAllowingStateLoss permits committing after state is saved, but the change can be
		// lost on restore.
		childFragmentManager.beginTransaction()
			.setTransition(TRANSIT_FRAGMENT_FADE)
			.replace(
				R.id.vgMainScreenContent,
				fragment,
				fragment.javaClass.name)
			.commitAllowingStateLoss()
	}

}
