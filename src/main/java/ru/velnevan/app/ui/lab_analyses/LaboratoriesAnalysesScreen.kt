/*
 * Shows laboratories on two tabbed pages, a list and a map, with back and support-phone buttons in
 * the header. initView finds the views, attaches a LaboratoriesPageAdapter, links the tab strip to
 * the pager and wires the buttons. On each page change it finds the now visible child fragment by
 * its pager tag. If that page implements OnFragmentChangeListener, it is told that it has become
 * current.
 */
package ru.velnevan.app.ui.lab_analyses

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.BaseFragment
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService
import ru.velnevan.app.utils.setupWithRoundedTabs
import ru.velnevan.app.views.DrImageView

class LaboratoriesAnalysesScreen : BaseFragment(R.layout.s_laboratories_analyses) {

    /**
     * Looked up from Koin on first access, not when the fragment is built; the only access is in
     * showSupportPhones.
     */
    private val showSupportPhonesService: ShowSupportPhonesService by inject(
        mode = LazyThreadSafetyMode.SYNCHRONIZED
    )

    /**
     * These views stay null until initView runs, hence the safe calls around them.
     */
    private var bBack: DrImageView? = null
    private var bPhone: DrImageView? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null

    /**
     * Assigned in initView before any pager or tab callback can read it.
     */
    private lateinit var adapter: LaboratoriesPageAdapter

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        bPhone = view.findViewById(R.id.bPhone)
        viewPager = view.findViewById(R.id.viewPager)
        tabLayout = view.findViewById(R.id.tabLayout)

        // childFragmentManager scopes the page fragments to this screen, so they are saved,
        // restored and removed along with it.
        adapter = LaboratoriesPageAdapter(childFragmentManager)
        viewPager?.let { viewPager ->
            viewPager.adapter = adapter
            viewPager.currentItem = 2
            // A limit of 2 covers both pages, so the page being left keeps its fragment and view
            // when swiping.
            viewPager.offscreenPageLimit = 2

            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // currentItem names the newly selected page here, just as position does. If no
                // fragment has that tag yet, or it lacks the listener, nothing happens.
                override fun onPageSelected(position: Int) {
                    // FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
                    val fragment =
                        childFragmentManager.findFragmentByTag("android:switcher:${this@LaboratoriesAnalysesScreen.viewPager!!.id}:${this@LaboratoriesAnalysesScreen.viewPager!!.currentItem}")
                    (fragment as? OnFragmentChangeListener)?.onFragmentChanged()
                }
            })

            // Tab labels come from the adapter's titles array, so tabs and pages keep the same
            // order.
            tabLayout?.let { tabs ->
                tabs.setupWithRoundedTabs(viewPager, adapter.pagesTitles)
            }
        }

        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        bPhone?.setOnClickListener {
            showSupportPhones()
        }
    }

    /**
     * The phone button calls this too.
     */
    fun showSupportPhones() {
        showSupportPhonesService.showSupportPhonesSelector()
    }
}
