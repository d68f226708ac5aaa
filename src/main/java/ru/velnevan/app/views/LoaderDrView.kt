/*
 * Circular dots loader with fixed settings applied at construction: animation duration 80, an
 * outer circle radius of 9dp with 3dp dots, a running shadow, and the LEAD1 and LEAD2 theme colors
 * for default and selected dots.
 */
package ru.velnevan.app.views

import android.content.Context
import android.util.AttributeSet
import org.koin.core.component.KoinComponent
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.views.loader.CircularDotsLoader

class LoaderDrView(context: Context, attributeSet: AttributeSet) : CircularDotsLoader(context, attributeSet),
    KoinComponent {

    init {
        setAnimDur(80)
        setBigCircleRadius(9.dp(context))
        setRadius(3.dp(context))
        setShowRunningShadow(true)
        setDefaultColor(ColorUtils.findColor(context, ColorCodes.LEAD1))
        setSelectedColor(ColorUtils.findColor(context, ColorCodes.LEAD2))
    }
}
