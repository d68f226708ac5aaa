/*
 * A bottom-tab item with an icon, a label and a notification dot. It reads its label, icon, active
 * state and notification state from XML attributes. The icon and label are colored according to
 * whether the item is active. The colors start from a flavor-dependent default and a fixed gray.
 * While the view is attached, theme-service callbacks for the color codes chosen in XML replace
 * them, and detaching unregisters those callbacks.
 */
package ru.velnevan.app.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.THEME_COLORS
import ru.velnevan.app.models.data.theme.getThemeColorCodeById
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.theme.ThemeService
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setTintColor

class TabBarItemDrView(context: Context, attributeSet: AttributeSet) :
    RelativeLayout(context, attributeSet), KoinComponent {

    // Resolved lazily; null if the dependency cannot be provided
    private val flavorsProvider: FlavorsProvider? by lazy {
        // Any exception from the Koin lookup is printed and turned into null; tintColor below then
        // falls back to LEAD2, because comparing a null flavor with DOCTOR_NEAR is false.
        try {
            get<FlavorsProvider>()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private val themeService: ThemeService? by lazy {
        // If the service is null, no theme callbacks are ever registered and the view keeps the
        // colors it got at construction.
        try {
            get<ThemeService>()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    var active: Boolean = false
        set(active) {
            // The value is stored before refreshView because refreshView reads active to choose
            // between tintColor and inactiveColor.
            field = active
            refreshView()
        }

    var notifications: Boolean = false
        set(notifications) {
            field = notifications
            setNotificationEnabled(notifications)
        }

    /**
     * The property is declared nullable, but the getter always yields a String; after null is
     * assigned, the TextView holds empty text and the getter returns an empty string.
     */
    var text: String?
        get() = tvText.text.toString()
        set(text) {
            tvText.text = text
        }

    /**
     * This is evaluated before init runs, so the refresh triggered by the active setter in init
     * already has a color. DOCTOR_NEAR gets ACCENT4; any other flavor, or a missing provider, gets
     * LEAD2.
     */
    private var tintColor: Int = if (flavorsProvider?.getFlavor() == Flavor.DOCTOR_NEAR)
        ColorUtils.findColor(context!!, ColorCodes.ACCENT4) else
        ColorUtils.findColor(context!!, ColorCodes.LEAD2)
    private var inactiveColor = getColorCompat(context!!, R.color.coal_4)
    /**
     * These are theme color codes from XML. They stay null when the attribute maps to no entry,
     * and then onAttachedToWindow registers nothing for that color.
     */
    private var tintColorCode: String? = null
    private var inactiveColorCode: String? = null

    private val tvText: TranslatableTextDrView
    private val ivIcon: ImageView
    private val vNotification: View

    init {
        RelativeLayout.inflate(context, R.layout.v_dr_tab_bar_item, this)
        tvText = findViewById(R.id.tvText)
        ivIcon = findViewById(R.id.ivIcon)
        vNotification = findViewById(R.id.vNotification)

        // Resolves the platform borderless ripple attribute from the current theme to a drawable
        // resource id, which becomes the item background.
        val outValue = TypedValue()
        context!!.theme.resolveAttribute(
            android.R.attr.selectableItemBackgroundBorderless,
            outValue, true
        )
        setBackgroundResource(outValue.resourceId)
        val arr = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.TabBarItemDrView, 0, 0
        )
        // Text and icon are set before active, whose setter repaints both the icon and the label.
        text = arr.getString(R.styleable.TabBarItemDrView_text)
        val iconId = arr.getResourceId(R.styleable.TabBarItemDrView_tab_icon, 0)
        // A resource id of 0 means the attribute is absent, so the icon from the layout is left as
        // it is.
        if (iconId != 0) {
            setIcon(iconId)
        }
        active = arr.getBoolean(R.styleable.TabBarItemDrView_active, false)
        notifications = arr.getBoolean(R.styleable.TabBarItemDrView_notifications, false)

        // The integer attribute (default 0) goes through getThemeColorCodeById and then
        // THEME_COLORS; a null result leaves the code null.
        tintColorCode = THEME_COLORS[getThemeColorCodeById(
                arr.getInt(R.styleable.TabBarItemDrView_tint_color_code, 0))]
        inactiveColorCode = THEME_COLORS[getThemeColorCodeById(
                arr.getInt(R.styleable.TabBarItemDrView_inactive_color_code, 0))]
        arr.getString(R.styleable.TabBarItemDrView_text_translation_code)?.let { code ->
            tvText.changeTextTranslationCode(code)
        }
        // The typed array must be recycled once reading is done; arr is not used after this line.
        arr.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each callback overwrites its own color and repaints, so a theme change while attached
        // updates both the active and the inactive appearance.
        tintColorCode?.let { code ->
            themeService?.executeAndRegisterActionOnThemeChanged(this, code) {
                tintColor = it
                refreshView()
            }
        }
        inactiveColorCode?.let { code ->
            themeService?.executeAndRegisterActionOnThemeChanged(this, code) {
                inactiveColor = it
                refreshView()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters with this view, the same key passed for both registrations on attach; a
        // later reattach registers again.
        themeService?.unregisterActionOnThemeChanged(this)
    }

    private fun setIcon(iconId: Int) {
        ivIcon.setImageResource(iconId)
    }

    private fun setNotificationEnabled(enabled: Boolean) {
        vNotification.goneIf(!enabled)
    }

    private fun refreshView() {
        // Icon and label always share one color: tintColor when active, inactiveColor otherwise.
        ivIcon.setTintColor(if (active) tintColor else inactiveColor)
        tvText.setTextColor(if (active) tintColor else inactiveColor)
    }
}
