/*
 * Shows one clinic's details in a bottom sheet, and on request sends the user to appeal creation
 * or to the doctors list. newInstance stores the clinic id in the fragment arguments, and the lazy
 * clinicId reads it back so Koin can pass it to the view model. initView binds the views and then
 * subscribes to screenState. Each state either toggles the loader, fills the views from a
 * ClinicPresModel, or opens another screen through screensManager. The view fields are only
 * assigned in initView, so every use goes through safe calls.
 */
package ru.velnevan.app.ui.clinic_info

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmBottomSheetFragment
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.ui.clinic.ClinicPresModel
import ru.velnevan.app.ui.create_appeal.CreateAppealScreen
import ru.velnevan.app.ui.doctors.DoctorsScreenWidgets
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.widgets.metro.MetroItemWidget
import ru.velnevan.app.widgets.metro.MetroPresModel

/**
 * Информация о клинике
 */
class ClinicInfoPopup: MvvmBottomSheetFragment<ViewModel>() {

    /**
     * Keeps the argument key and the factory together, so the key written here is the same one
     * clinicId reads.
     */
    companion object {

        private const val CLINIC_ID: String = "CLINIC_ID"
        
        /**
         * Метод создания класса
         * @param clinicId - ключ
         */
        fun newInstance(clinicId: Long): ClinicInfoPopup {
            // For a freshly built fragment, arguments is still null, so the elvis branch always
            // creates a new Bundle holding the id.
            return ClinicInfoPopup().apply {
                arguments = arguments ?: Bundle().also {
                    it.putLong(CLINIC_ID, clinicId)
                }
            }
        }
    }

    /**
     * Лоадер
     */
    private var pbLoader: LoaderDrView? = null

    /**
     * Оценка
     */
    private var tvRating: TranslatableTextDrView? = null

    /**
     * Кнопка проверки времени записи к врачу
     */
    private var bAvailabilityDoctors: TranslatableTextDrView? = null

    /**
     * ключ клинки
     */
    private val clinicId: Long by lazy {
        // Bundle.getLong returns 0 when the key is absent, so a popup built without newInstance
        // would load clinic 0.
        requireArguments().getLong(CLINIC_ID)
    }

    /**
     * Вид
     */
    override val contentLayoutId: Int = R.layout.p_clinic_info

    /**
     * Вью модель
     */
    override val viewModel: ViewModel by viewModel { parametersOf(clinicId) }

    /**
     * Инициализация
     * @param v - вид
     */
    override fun initView(v: View, savedInstanceState: Bundle?) {
        // All views are looked up before the observer is registered, because refreshInfo and
        // showLoader read these fields as soon as the first state arrives.
        rvMetroItems = v.findViewById(R.id.rvMetroItems)
        bClose = v.findViewById(R.id.bClose)
        bAvailabilityDoctors = v.findViewById(R.id.bAvailabilityDoctors)
        tvRating = v.findViewById(R.id.tvRating)
        vgIconBackground = v.findViewById(R.id.vgIconBackground)
        tvClinicName = v.findViewById(R.id.tvClinicName)
        tvAddress = v.findViewById(R.id.tvAddress)
        ivIcon = v.findViewById(R.id.ivIcon)
        tvPrice = v.findViewById(R.id.tvPrice)
        vgClinic = v.findViewById(R.id.vgClinic)
        pbLoader = v.findViewById(R.id.pbLoader)

        bClose?.setOnClickListener {
            onBackPressed()
        }

        // The button only asks the view model to check availability; the answer comes back as an
        // Appeal or Doctors state handled below.
        bAvailabilityDoctors?.setOnClickListener {
            viewModel.checkingAvailabilityDoctors()
        }

        // Loading shows the loader and Content hides it again inside refreshInfo, so the loader is
        // visible only until content is shown.
        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> {
                    showLoader(true)
                }
                is ScreenState.Content -> {
                    refreshInfo(state.item)
                }
                is ScreenState.Appeal -> {
                    showCreateAppeal()
                }
                is ScreenState.Doctors -> {
                    showDoctors()
                }
            }
        }
    }

    override fun applyTheme() {

        // The button gets a themed background that combines LEAD2 and COAL2 from the theme
        // repository.
        bAvailabilityDoctors?.setThemeBackground(this.themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)

        tvRating?.let {
            // The rating badge has 12dp corners, a LEAD2 fill that falls back to the lead_2
            // resource when the theme has no such color, and a 1dp stroke.
            it.background =
                GradientDrawable().apply {
                    cornerRadius = dp(12, context).toFloat()
                    setColor(
                        this@ClinicInfoPopup.themeRepository.findColor(ColorCodes.LEAD2)
                            ?: requireContext().getColorCompat(R.color.lead_2)
                    )
                    setStroke(dp(1, context), Color.parseColor("#ffffff"))
                }
        }

        vgIconBackground?.let {
            // The icon backdrop has 8dp corners and a LEAD1 fill. Here the fallback color is
            // passed into findColor instead of being applied with an elvis operator.
            it.background =
                GradientDrawable().apply {
                    cornerRadius = dp(8, context).toFloat()
                    setColor(
                        this@ClinicInfoPopup.themeRepository.findColor(
                            ColorCodes.LEAD1,
                            requireContext().getColorCompat(R.color.lead_1)
                        )
                    )
                }
        }
    }

    /**
     * Обновить инфорацию о клинике
     * @param pItem - модель клиники
     */
    private fun refreshInfo(pItem: ClinicPresModel) {
        tvClinicName?.text = pItem.name
        tvAddress?.text = pItem.address

        ivIcon?.also {
            // The old image is cleared first, so a clinic with a blank icon shows nothing rather
            // than an earlier clinic's picture.
            it.setImageDrawable(null)
            if (pItem.icon.isNotBlank() == true) {
                val iconSize = dp(48, it.context)

                // The image is loaded at 48dp, then center-cropped and given 8dp rounded corners,
                // in that order. This way the rounding applies to the cropped square; at 3x
                // density, for example, that is 144px with 24px corners.
                GlideApp.with(it.context).load(pItem.icon)
                    .override(iconSize)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(dp(8, it.context))
                    )
                    .into(it)
            }
        }

        tvRating?.text = pItem.rating
        // The badge is hidden whenever the model says it should not be shown, even if the rating
        // text is set.
        tvRating?.goneIf(!pItem.isRatingBadgeVisible)

        // An empty metro list hides the widget, but the list is still handed its empty data so it
        // leaves its progress state.
        rvMetroItems?.goneIf(pItem.metro.isEmpty())
        rvMetroItems?.setDataHideProgress(setMetro(pItem.metro))

        tvPrice?.text = pItem.price
        bAvailabilityDoctors?.text = pItem.buttonText
        // Content is shown by hiding the loader, with nothing extra to run once the animation
        // ends.
        showLoader(false){ }
    }

    /**
     * Вернуть список метро
     * @param metroList - список метро
     */
    private fun setMetro(metroList: List<MetroPresModel>): MutableList<WidgetItem> {
        val widgets: MutableList<WidgetItem> = mutableListOf()
        // Each metro model becomes one MetroItemWidget, in the same order; an empty input gives an
        // empty list.
        metroList.forEach {
            widgets.add(MetroItemWidget(it))
        }
        return widgets
    }

    /**
     * Отобразить лоадер
     * @param isVisible - флаг видимости лоадера
     * @param onAnimationComplete - действие по окончаньно анимации
     */
    private fun showLoader(isVisible: Boolean, onAnimationComplete: () -> Unit = { }) {
        // Exactly one of the two lists holds the loader: true shows it and hides nothing, false
        // hides it and shows nothing.
        val hideViewsList =
            if (isVisible) listOf() else listOf(pbLoader)

        val showViewsList =
            if (isVisible) listOf(pbLoader) else listOf()

        goneAndShowAnimation(hideViewsList, showViewsList, 150, 150) {
            // Showing or hiding the loader changes the content height, so the sheet's peek height
            // is recomputed before the caller's callback runs.
            refreshPeekHeight()
            onAnimationComplete()
        }
    }

    /**
     * Открыть экран создания записи
     */
    private fun showCreateAppeal() {
        screensManager.showScreen(CreateAppealScreen())
    }

    /**
     * Открыть список врачей
     */
    private fun showDoctors() {
        // The doctors screen is created with newInstance(true).
        screensManager.showScreen(DoctorsScreenWidgets.newInstance(true))
    }

    /**
     * Виджет списка метро
     */
    private var rvMetroItems: ListWidget? = null

    /**
     * Виджет клиники
     */
    private var vgClinic: LinearLayout? = null

    /**
     * Цена
     */
    private var tvPrice: TranslatableTextDrView? = null

    /**
     * Виджет иконки
     */
    private var ivIcon: AppCompatImageView? = null

    /**
     * Виджет фона иконки
     */
    private var vgIconBackground: FrameLayout? = null

    /**
     * Адрес
     */
    private var tvAddress: TranslatableTextDrView? = null

    /**
     * Название клиники
     */
    private var tvClinicName: TranslatableTextDrView? = null

    /**
     * Кнопка закрыть экран
     */
    private var bClose: DrImageView? = null
}
