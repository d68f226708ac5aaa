package ru.velnevan.app.ui.registration.select_region

/**
 * onAnimationComplete defaults to a no-op. The presenter passes its send request here, so the
 * request starts after the loader appears.
 */
interface View {

    /**
     * Метод обновления вью с данными по выбранному региону
     */
    fun refreshSelectedRegionView(title: String)

    /**
     * Метод включения/отключения кнопки перехода к следующему экрану
     * в зависимости от успешности сбора всей необходимой информации
     */
    fun setNextButtonEnabled(enabled: Boolean)

    /**
     * Метод отображения/скрытия лоадера, обозначающего процесс отправки информации по региону
     */
    fun setSendRegionLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = { })

}
