/*
 * Supplies onboarding pages to a ViewPager. Each page is inflated on demand from the current list,
 * gets a Glide-loaded photo and title and description text that hide when blank, and is then
 * coloured from the theme repository. setData replaces the whole list and notifies the pager. The
 * view fields hold only the views of the page instantiated most recently, so applyTheme must run
 * after they are assigned in instantiateItem. The page key is the view itself, which is what
 * isViewFromObject and destroyItem rely on.
 */
package ru.velnevan.app.ui.on_boarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeText
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.TranslatableTextDrView

/**
 * Presentation: адаптер страниц онбоардинга.
 */
class PagesAdapter : PagerAdapter(), KoinComponent {

    /**
     * Changed only by setData; getCount and instantiateItem read it.
     */
    private val data = mutableListOf<OnBoardingPagePresModel>()

    private var ivPhoto: ImageView? = null

    private var tvTitle: TranslatableTextDrView? = null

    private var tvText: TranslatableTextDrView? = null

    private val themeRepository by inject<ThemeRepository>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // position must be below data.size, otherwise this throws.
        val item = data[position]

        // The page is inflated with no parent and attached to the container further down, exactly
        // once.
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.v_onboaring_page, null)

        ivPhoto = view.findViewById(R.id.ivPhoto)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvText = view.findViewById(R.id.tvText)

        ivPhoto?.let { imageView ->
            GlideApp
                .with(imageView.context)
                .load(item.photo)
                .override(dp(dpValue = 200, context = imageView.context))
                .transition(
                    DrawableTransitionOptions.withCrossFade()
                )
                .placeholder(R.drawable.placeholder_onboarding_image)
                .error(R.drawable.placeholder_onboarding_image)
                .fallback(R.drawable.placeholder_onboarding_image)
                .into(imageView)
        }

        tvTitle?.let { setupText(it, item.title) }
        tvText?.let { setupText(it, item.description) }

        applyTheme()

        container.addView(view)

        return view
    }

    /**
     * instantiateItem returns the page view as its key, so comparing that key with the view is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun getCount(): Int {
        return data.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * The list is copied, not kept. getItemPosition is not overridden, so pages that already exist
     * keep their views after this call.
     */
    fun setData(onBoarding: List<OnBoardingPagePresModel>) {
        this.data.clear()
        this.data.addAll(onBoarding)
        notifyDataSetChanged()
    }

    private fun applyTheme() {
        tvTitle?.setThemeText(
            themeRepository = themeRepository,
            colorCode = ColorCodes.POLLAR7
        )
        tvText?.setThemeText(
            themeRepository = themeRepository,
            colorCode = ColorCodes.POLLAR5
        )
    }

    private fun setupText(textView: TextView, text: String?) {
        textView.text = text
        // A null, empty or whitespace-only value such as "  " hides the view through goneIf.
        textView.goneIf(text == null || text.isBlank())
    }

}
