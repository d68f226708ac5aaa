/*
 * Shows a swipeable full-screen gallery of images given as URL strings, with a title that follows
 * the open page and a back button. newInstance stores the start index and the URLs in the
 * arguments. The presenter and the page adapter both read them back from there, so a screen
 * created without these arguments shows no pages. Page changes go from the ViewPager listener to
 * the presenter, which sends the title back through resetTitle.
 */
package ru.velnevan.app.base.ui.image_pager

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment

class ImagePagerScreen : MvpFragment<Presenter>(), View {

    companion object {

        fun newInstance(startPosition: Int, urls: Array<String>): ImagePagerScreen {
            return ImagePagerScreen().apply {
                if (arguments == null) {
                    arguments = Bundle().apply {
                        putInt(ARG_INDEX, startPosition)
                        putStringArray(ARG_URLS, urls)
                    }
                }
            }
        }

        private const val ARG_INDEX = "ARG_INDEX"
        private const val ARG_URLS = "ARG_URLS"
    }

    override val presenter by lazy {
        Presenter(this,
            requireArguments().getStringArray(ARG_URLS) ?: emptyArray(),
            requireArguments().getInt(ARG_INDEX))
    }
    override val layout: Int = R.layout.s_image_pager

    private var pageAdapter: ImagePageAdapter? = null
    private var vpImages: ViewPager? = null
    private var bBack: ImageView? = null
    private var tvTitle: TextView? = null


    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        vpImages = view.findViewById(R.id.vpImages)
        bBack = view.findViewById(R.id.bBack)
        tvTitle = view.findViewById(R.id.tvTitle)
        // childFragmentManager keeps the page fragments nested inside this screen.
        pageAdapter = ImagePageAdapter(childFragmentManager, arguments?.getStringArray(ARG_URLS)
            ?: emptyArray())
        vpImages?.apply {
            adapter = pageAdapter
            // The listener is added after currentItem is set, so the title for the start page
            // comes from the presenter's onCreate and not from onPageSelected.
            currentItem = arguments?.getInt(ARG_INDEX) ?: 0
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) = presenter.changePageNumber(position)
            })
        }
        bBack?.setOnClickListener { presenter.closeScreen() }
    }

    override fun resetTitle(title: String) {
        tvTitle?.text = title
    }


}
