package ru.velnevan.app.base.screens_manager

/**
 * Параметры показа экрана.
 * @param customAnimation Анимация перехода. По умолчанию стандартная анимация открытия закрытия фраментов.
 */
class ShowScreenSettings(
    val customAnimation: CustomAnimation? = null
) {
    /**
     * Animation resource ids; a null customAnimation falls back to the built-in transitions.
     */
    class CustomAnimation(
        val enter: Int,
        val exit: Int,
        val popEnter: Int,
        val popExit: Int
    )
}
