package ru.velnevan.app.models.services.main_screen_content

interface MainScreenContentService {

    /**
     * Reopening the current menu is ignored unless force is true.
     */
    fun openMenu(
        menu: Menu,
        force: Boolean = false,
        args: Any? = null,
    )

    enum class Menu {
        SHOP,
        MY_NOTES,
        SIGN_UP,
        CHAT,
        PROFILE,
        DEV,
    }
}
