/*
 * Runs the app's start screen. It shows a loader, asks the view model to load initial data, then
 * plays a logo animation and routes to the next screen by authorization, PIN, onboarding and
 * flavor state. initView binds the views and subscribes to three view model streams. The Loading
 * state plays the loader animation, whose completion calls loadInitialData. The Content state
 * starts showLogoAnimation, whose end callback does the navigation. Logo files arriving from the
 * view model are decoded straight into the image views.
 */
package ru.velnevan.app.ui.splash

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.BitmapFactory
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.on_boarding.repository.OnBoardingRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService
import ru.velnevan.app.models.services.pin_code.PinCodeService
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.on_boarding.OnBoardingScreen
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.registration.esia.EsiaRegistrationScreen
import ru.velnevan.app.utils.addOnEndListener
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.LoaderDrView

class SplashScreen : MvvmScreen<ViewModel>(R.layout.s_splash) {

    /**
     * These view references are filled in initView and are null before it. Each use goes through a
     * safe call, so an update made before binding is skipped.
     */
    private var ivLogo: AppCompatImageView? = null
    private var ivDoubleLogo: AppCompatImageView? = null
    private var pbLoadData: LoaderDrView? = null
    private var vgLogosContainer: LinearLayout? = null

    override val viewModel: ViewModel by viewModel()
    private val pinCodeService: PinCodeService by inject()
    private val watchOnBoardingService: WatchOnBoardingService by inject()
    private val userAuthorizationService: UserAuthorizationService by inject()
    private val flavorsProvider: FlavorsProvider by inject()
    private val onBoardingRepository: OnBoardingRepository by inject()

    override fun initView(view: View) {
        ivLogo = view.findViewById(R.id.ivLogo)
        ivDoubleLogo = view.findViewById(R.id.ivDoubleLogo)
        pbLoadData = view.findViewById(R.id.pbLoadData)
        vgLogosContainer = view.findViewById(R.id.vgLogosContainer)

        // In Loading, loadInitialData is passed as the loader animation's completion callback, so
        // loading starts only after that animation ends.
        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> {
                    showLoadOnBoardingLoader {
                        viewModel.loadInitialData()
                    }
                }
                is ScreenState.Content -> {
                    showScreenAfterAnimationLogo()
                }
            }
        }
        observe(viewModel.oneLogo, ::setLogo)
        observe(viewModel.doubleLogo, ::setDoubleLogo)
    }

    /**
     * Устанавливает одиночный лого
     */
    private fun setLogo(logo: File) {
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, so an unreadable
        // file leaves the view with no image.
        ivLogo?.setImageBitmap(BitmapFactory.decodeFile(logo.path))
    }

    /**
     * Устанавливает двойной лого
     */
    private fun setDoubleLogo(logo: File?) {
        // A null file means there is no second logo. The view is hidden and its drawable cleared
        // so an earlier logo does not linger.
        if (logo != null) {
            ivDoubleLogo?.visible()
            ivDoubleLogo?.setImageBitmap(BitmapFactory.decodeFile(logo.path))
        } else {
            ivDoubleLogo?.gone()
            ivDoubleLogo?.setImageDrawable(null)
        }
    }

    /**
     * Plays three steps in sequence: the loader fades out (300 ms), the logo container fades in
     * (2000 ms), then the container waits 1000 ms and fades and grows (600 ms).
     * onAnimationComplete therefore runs about 3900 ms after start.
     */
    private fun showLogoAnimation(onAnimationComplete: () -> Unit) {
        val loaderFading = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                pbLoadData?.alpha = it.animatedValue as Float
            }
            // Alpha is reset to 1 before the loader is hidden, so the loader is opaque if shown
            // again. The container is made visible here so the next step's fade-in can be seen.
            addOnEndListener {
                pbLoadData?.alpha = 1f
                pbLoadData?.gone()
                vgLogosContainer?.visible()
            }
            interpolator = AccelerateInterpolator()
            duration = 300
        }

        val logoAppearing = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                vgLogosContainer?.alpha = it.animatedValue as Float
            }
            interpolator = DecelerateInterpolator()
            duration = 2000
        }

        // The duration and interpolator set on this AnimatorSet apply to both children, so fade
        // and scale run together for 600 ms after a 1000 ms delay. With AccelerateInterpolator's
        // t², at half the time the fraction is 0.25, giving alpha 0.75 and scale 1.75.
        val screenFadingAndScale = AnimatorSet().apply {
            val fadeOut = ValueAnimator.ofFloat(1f, 0f).apply {
                addUpdateListener {
                    vgLogosContainer?.alpha = it.animatedValue as Float
                }
            }

            val startScale = 1f
            val endScale = 4f
            val scale = ValueAnimator.ofFloat(startScale, endScale).apply {
                addUpdateListener {
                    vgLogosContainer?.scaleX = it.animatedValue as Float
                    vgLogosContainer?.scaleY = it.animatedValue as Float
                }
            }

            playTogether(fadeOut, scale)
            startDelay = 1000
            interpolator = AccelerateInterpolator()
            duration = 600
        }

        val tasksInSequence = AnimatorSet()
        tasksInSequence.playSequentially(
            loaderFading,
            logoAppearing,
            screenFadingAndScale
        )
        // Called once, after the last step of the sequence has finished.
        tasksInSequence.addOnEndListener {
            onAnimationComplete()
        }
        tasksInSequence.start()
    }

    /**
     * Показывает анимацию логотипа, после неё следующий экран
     */
    private fun showScreenAfterAnimationLogo() {
        // Authorized users go to PIN creation when no PIN exists, otherwise to the main screen.
        // Unauthorized users skip onboarding if it was already watched or if no banners are
        // cached. They then go to ESIA registration, phone login or the main screen, depending on
        // the flavor. Every route resets the back stack.
        showLogoAnimation {
            if (userAuthorizationService.isAuthorized()) {
                // если требуется установить ПП, показываем экран установки, иначе главный экран
                if (!pinCodeService.hasPin()) {
                    screensManager.resetStackAndShowScreen(CreatePinCodeScreen())
                } else {
                    screensManager.resetStackAndShowScreen(MainScreen())
                }
            } else {
                // если онбординг просмотрен, пропускаем его
                if (watchOnBoardingService.isOnBoardingWatched()) {
                    // разная логика в зависимости от аппки
                    when (flavorsProvider.getFlavor()) {
                        Flavor.OMS -> screensManager.resetStackAndShowScreen(
                            EsiaRegistrationScreen()
                        )
                        Flavor.FRANCHISE -> screensManager.resetStackAndShowScreen(
                            LoginPhoneScreen()
                        )
                        Flavor.DOCTOR_NEAR -> screensManager.resetStackAndShowScreen(MainScreen())
                    }
                } else {
                    // если у нас отсутствуют баннеры онбординга, пропускаем показ онбординга
                    if (onBoardingRepository.getBannersCountInCache() == 0) {
                        // Marking onboarding as watched when there are no banners means the next
                        // launch takes the already-watched branch directly.
                        watchOnBoardingService.markOnBoardingAsWatched()
                        when (flavorsProvider.getFlavor()) {
                            Flavor.OMS -> screensManager.resetStackAndShowScreen(
                                EsiaRegistrationScreen()
                            )
                            Flavor.FRANCHISE -> screensManager.resetStackAndShowScreen(
                                LoginPhoneScreen()
                            )
                            Flavor.DOCTOR_NEAR -> screensManager.resetStackAndShowScreen(MainScreen())
                        }
                    } else {
                        // если у нас есть баннеры онбординга, показываем онбординг
                        screensManager.resetStackAndShowScreen(OnBoardingScreen())
                    }
                }
            }

            // This check runs after whichever navigation branch was taken, so the PIN entry screen
            // may be requested immediately after the stack reset.
            if (pinCodeService.checkIsNeedEnterPinCode()) {
                pinCodeService.showPinCodeScreen()
            }
        }
    }

    /**
     * Показывает анимацию элемента загрузки
     */
    private fun showLoadOnBoardingLoader(onAnimationComplete: () -> Unit) {
        // Only the loader view is animated. The completion callback passed from initView is what
        // starts data loading.
        showAnimation(
            views = listOf(
                pbLoadData,
            ),
            onAnimationEndCallback = onAnimationComplete
        )
    }
}
