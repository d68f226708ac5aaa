/*
 * One-off navigation actions the sign-up screen emits: a deeplink, a symptom or web page, the
 * story viewer at an index, or promo-code entry.
 */
package ru.velnevan.app.ui.main.sign_up

import ru.velnevan.app.ui.main.stories.Story

sealed class ScreenEvent {
    class Deeplink(val link: String): ScreenEvent()
    class Symptom(val title: String?, val link: String): ScreenEvent()
    class WebView(val title: String?, val link: String, val newHeaders: HashMap<String,String>? = null): ScreenEvent()
    class Stories(
        val story: List<Story>,
        val index: Int,
    ): ScreenEvent()
    object PromoCode: ScreenEvent()
}
