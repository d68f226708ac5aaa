package ru.velnevan.app.ui.registration.select_region

import android.os.Bundle
import android.widget.LinearLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.data.theme.setThemeTint
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TextViewWithTitleDrView
import ru.velnevan.app.views.TranslatableTextDrView

class SelectRegionRegistrationScreen : MvpFragment<Presenter>(), View {

    // ----------------------------------------------------------------------------
    //  Внутреннее состояние
    // ----------------------------------------------------------------------------

    /**
     * Инстанс презентера
     */
    override val presenter: Presenter by lazy { Presenter(this) }

    /**
     * @override
     * Id layout'а, отображающего данный фрагмент
     */
    override val layout: Int = R.layout.s_registration_select_region

    // ----------------------------------------------------------------------------
    //  Вью-компоненты
    // ----------------------------------------------------------------------------

    /**
     * Вью-ка, содержащая верхнюю панель
     */
    private var vgToolbar: LinearLayout? = null

    /**
     * Элемент управления - кнопка закрытия экрана
     */
    private var bBack: DrImageView? = null

    /**
     * Элемент управления - кнопка инициации звонка
     */
    private var bPhone: DrImageView? = null

    /**
     * Элемент управления - кнопка отображения окна списка регионов
     */
    private var tvRegion: TextViewWithTitleDrView? = null

    /**
     * Элемент управления - кнопка перехода к следующему экрану
     */
    private var bNext: TranslatableTextDrView? = null

    /**
     * Элемент управления - лоадер, отображаемый при формировании запроса на сервер
     */
    private var pbSendRegion: LoaderDrView? = null

    /**
     * Переопределенный метод инициализации вью-компонентов
     */
    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {

        // The view fields stay null until initView runs, which is why every access to them goes
        // through ?.
        vgToolbar = view.findViewById(R.id.vgToolbar)
        bBack = view.findViewById(R.id.bBack)
        bPhone = view.findViewById(R.id.bPhone)
        tvRegion = view.findViewById(R.id.tvRegion)
        bNext = view.findViewById(R.id.bNext)
        pbSendRegion = view.findViewById(R.id.pbSendRegion)

        bBack?.setOnClickListener { presenter.closeScreen() }
        bPhone?.setOnClickListener { presenter.onPhoneClicked() }
        tvRegion?.setOnClickListener { presenter.showSelectRegionView() }
        bNext?.setOnClickListener { presenter.onNextClicked() }
    }

    /**
     * Переопределенный метод применения темы
     */
    override fun applyTheme() {
        bBack?.apply {
            setThemeTint(themeRepository, ColorCodes.COAL6)
        }
        bPhone?.apply {
            setThemeTint(themeRepository, ColorCodes.COAL6)
        }
        bNext?.apply {
            // The next button gets its background from two theme colours instead of a single tint.
            setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
        }
    }

    /**
     * Метод обновления вью с данными по выбранному региону
     */
    override fun refreshSelectedRegionView(title: String) {
        // A non-empty title shows the "selectregion.region" caption above the value. An empty
        // title clears the caption, so an unselected field carries no caption.
        if (title.isNotEmpty()) {
            tvRegion?.apply {
                text = title
                setTitleTranslationCode("selectregion.region")
            }
        } else {
            tvRegion?.apply {
                text = title
                setTitleTranslationCode(null)
            }
        }
    }

    /**
     * Метод включения/отключения кнопки перехода к следующему экрану
     * в зависимости от успешности сбора всей необходимой информации
     */
    override fun setNextButtonEnabled(enabled: Boolean) {
        bNext?.isEnabled = enabled
    }

    /**
     * Метод отображения/скрытия лоадера, обозначающего процесс отправки информации по региону
     */
    override fun setSendRegionLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit) {
        // With visible=true, bNext fades out and the loader fades in. With visible=false, the
        // reverse happens. Each fade lasts 150 ms, and onAnimationComplete is passed as onEnd, so
        // the caller's action runs after the animation finishes.
        goneAndShowAnimation(
            goneViews = listOf(if (visible)bNext else pbSendRegion),
            visibleViews = listOf(if (visible)pbSendRegion else bNext),
            goneDuration = 150,
            visibleDuration = 150,
            onAnimationEndCallback = onAnimationComplete
        )
    }
}
