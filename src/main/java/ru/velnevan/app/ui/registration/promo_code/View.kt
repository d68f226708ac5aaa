package ru.velnevan.app.ui.registration.promo_code

/**
 * Contract for the promo-code screen. onAnimationComplete defaults to a no-op, so callers that
 * need nothing after the loader animation may omit it.
 */
interface View {


    /**
     * Метод, включающий/отключающий кнопку перехода
     *      enabled - true, если кнопка активна и false - если выключена
     */
    fun setNextButtonEnabled(enabled: Boolean)

    /**
     * Метод показа/сокрытия лоадера, отображающего процесс отправки кода
     *      visible - true, если лоадер показывается и false, если скрывается
     *      onAnimationComplete - блок кода, выполняемого после завершения анимации
     */
    fun setNextStepLoaderVisible(visible: Boolean, onAnimationComplete: () -> Unit = { })


    /**
     * Метод отображает во вью лоадер для отображения состояния проверки кода
     */
    fun showCheckPromoCodeLoader()

    /**
     * Метод отображает во вью результат проверки кода
     * result - успешность проверки кода
     *      true - проверка прошла успешно
     *      false - проверка не удалась
     */
    fun showCheckPromoCodeResult(result: Boolean)
}
