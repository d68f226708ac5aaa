/*
 * Shows stories passed in an Intent as full-screen pages and moves between them when the pages
 * call the PageViewOperator methods. The start index comes from saved state if present, otherwise
 * from the intent. Next and previous moves are animated fake drags, so the cube page transformer
 * plays as it would for a finger swipe. A page change listener keeps currentPage in sync, and that
 * value is saved across recreation and used to find the current fragment.
 */
package ru.velnevan.app.ui.main.stories

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.SparseIntArray
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.models.services.story.StoryScreenActiveObserver
import ru.velnevan.app.utils.CubeOutTransformer
import ru.velnevan.app.utils.IntentUtils
import ru.velnevan.app.utils.setEnterTransition
import ru.velnevan.app.views.story_view.FixedViewPager
import ru.velnevan.app.views.story_view.StoryPagerAdapter

class StoriesActivity : AppCompatActivity(), PageViewOperator {

    private var viewPager: FixedViewPager? = null
    private val viewModel: ViewModel by viewModel()
    private val storyScreenActiveObserver: StoryScreenActiveObserver by inject()
    private var currentPage = 0
    private lateinit var pagerAdapter: StoryPagerAdapter
    /**
     * Read on first use, once the activity has its intent; a missing extra gives an empty list and
     * so an empty pager.
     */
    val stories: ArrayList<Story> by lazy {
        intent.getParcelableArrayListExtra<Story>(KEY_STORIES) ?: ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(storyScreenActiveObserver.lifecycleStoriesActiveObserver)

        setEnterTransition(R.transition.stories_transition)

        // This assignment replaces all earlier flags; the next block then reads the result and ORs
        // in the light status bar flag, so the two steps must stay in this order.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window?.decorView?.apply {
            systemUiVisibility = (window?.decorView?.systemUiVisibility!! or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

        window.statusBarColor = Color.TRANSPARENT
        // Saved state wins, so recreation reopens the story the user was on rather than the one
        // first tapped.
        currentPage = if (savedInstanceState != null) {
            savedInstanceState.getInt(KEY_START_POSITION, 0)
        } else {
            intent.getIntExtra(KEY_START_POSITION, 0)
        }

        setContentView(R.layout.a_story)
        // Must follow setContentView; if this stays null, the pager setup is skipped by the null
        // check.
        viewPager = findViewById(R.id.viewPager)
        setUpPager()
    }

    override fun backPageView() {
        val viewPager = viewPager ?: return
        // Going back from the first story does nothing.
        if (viewPager.currentItem > 0) {
            try {
                fakeDrag(false)
            } catch (e: Exception) {
            }
        }
    }

    override fun nextPageView() {
        val viewPager = viewPager ?: return
        // With three stories and currentItem 2, 3 < 3 is false, so the activity closes instead of
        // dragging.
        val hasNextStory = viewPager.currentItem + 1 < (viewPager.adapter?.count ?: 0)
        if (hasNextStory) {
            try {
                fakeDrag(true)
            } catch (e: Exception) {
            }
        } else {
            onBackPressed()
        }
    }

    override fun checkLastStory() {
        val viewPager = viewPager ?: return
        // Closes only when the last story is showing; any other position is left alone.
        val lastPage = viewPager.currentItem + 1 == (viewPager.adapter?.count ?: 0)
        if (lastPage) {
            onBackPressed()
        }
    }

    private fun setUpPager() {
        preLoadStories(stories)
        pagerAdapter = StoryPagerAdapter(supportFragmentManager, stories)
        viewPager?.apply {
            adapter = pagerAdapter
            // Set before the listener is added, so this listener sees no selection for it;
            // currentPage already holds the same index.
            setCurrentItem(currentPage)
            setPageTransformer(true, CubeOutTransformer())
            addOnPageChangeListener(object : PageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentPage = position
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // A zero pixel offset means the pager rests exactly on a page, so the story
                    // there is reset.
                    if (positionOffsetPixels == 0) {
                        currentFragment()?.resetCurrentStory()
                    }
                }

                override fun onPageScrollCanceled() {
                    currentFragment()?.resumeCurrentStory()
                }
            })
        }
    }

    private fun preLoadStories(storyUserList: ArrayList<Story>) {
        val storyImages: MutableList<String> = ArrayList()
        val storyVideos: MutableList<String> = ArrayList()
        for (storyUser in storyUserList) {
            for (story in storyUser.frames) {
                if (story.isVideo) storyVideos.add(story.imageUrl)
                else storyImages.add(story.imageUrl)
            }
        }

        preLoadVideos(storyVideos)
    }

    private fun preLoadVideos(videoList: List<String>) {
        videoList.map { }
    }

    /**
     * Looks up by currentPage, the value kept by the page listener, not by the pager's
     * currentItem.
     */
    private fun currentFragment(): StoryDisplayFragment? {
        val viewPager = viewPager ?: return null
        return pagerAdapter.findFragmentByPosition(
            viewPager,
            currentPage
        ) as StoryDisplayFragment
    }

    /**
     * Last pixel position reached by the drag animation; any value other than zero means a fake
     * drag is running, and fakeDrag refuses to start another until it is reset.
     */
    private var prevDragPosition = 0
    private fun fakeDrag(forward: Boolean) {
        val viewPager = viewPager ?: return

        // Also bails out when the pager cannot begin a fake drag.
        if (prevDragPosition != 0 || !viewPager.beginFakeDrag()) {
            return
        }
        // Animates across one full page width in 400 ms.
        val animator: ValueAnimator = ValueAnimator.ofInt(0, viewPager.width)
        animator.duration = 400
        animator.interpolator = FastOutSlowInInterpolator()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                animator.removeAllUpdateListeners()
                if (viewPager.isFakeDragging) viewPager.endFakeDrag()
                // Reset in both end and cancel; otherwise prevDragPosition stays non-zero and
                // every later drag is refused.
                prevDragPosition = 0
            }

            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                animator.removeAllUpdateListeners()
                if (viewPager.isFakeDragging) viewPager.endFakeDrag()
                prevDragPosition = 0
            }
        })
        animator.addUpdateListener {
            if (viewPager.isFakeDragging) {
                val dragPosition: Int = it.animatedValue as Int
                // Negative offset moves the pager forward
                val dragOffset = ((dragPosition - prevDragPosition) * (if (forward) -1 else 1)).toFloat()
                // Storing the position makes the next frame drag by the gap since this one: values
                // 120 then 300 going forward drag by -120 and then -180.
                prevDragPosition = dragPosition
                viewPager.fakeDragBy(dragOffset)
            }
        }
        animator.start()
    }

    override fun onStoryActionClicked(url: String) {
        IntentUtils.openChromeTabsWith(this, url)
    }

    override fun onReadStory(id: Int) {
        viewModel.setReadStory(id)
    }

    override fun closeStories() {
        onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same key as the intent extra, and onCreate reads it from the saved bundle
        // first.
        outState.putInt(
            KEY_START_POSITION,
            currentPage
        )
        super.onSaveInstanceState(outState)
    }


    companion object {
        private const val KEY_START_POSITION = "KEY_START_POSITION"
        private const val KEY_STORIES = "KEY_STORIES"
        val progressState: SparseIntArray = SparseIntArray()

        fun newIntent(
            context: Context,
            stories: List<Story>,
            startStoryPosition: Int
        ): Intent {
            val intent = Intent(context, StoriesActivity::class.java)
            // Copied into an ArrayList because the extra API takes that type.
            intent.putParcelableArrayListExtra(KEY_STORIES, ArrayList(stories))
            intent.putExtra(KEY_START_POSITION, startStoryPosition)
            return intent
        }
    }
}
