/*
 * Shows one story, a list of frames, as a page that a host activity switches between, with a timed
 * progress bar that advances through the frames. The index of the current frame, counter, is saved
 * per page in StoriesActivity.progressState so a page can resume where it left off. Progress-bar
 * callbacks and taps on the next and previous zones move counter, mark the frame read through the
 * host and redraw the image, texts and action button. The host must implement PageViewOperator; it
 * receives close, page-switch, read and action-link requests.
 */
package ru.velnevan.app.ui.main.stories

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.utils.OnSwipeTouchListener
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.setImageWithGlideCacheEnabled
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.views.story_view.StoriesProgressView

class StoryDisplayFragment : Fragment(), StoriesProgressView.StoriesListener {

    companion object {
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        private const val EXTRA_STORY = "EXTRA_STORY_USER"

        /**
         * Store the page index and the story in the arguments bundle so both survive the fragment
         * being recreated; the lazy fields below read them back.
         */
        fun newInstance(position: Int, story: Story): StoryDisplayFragment {
            return StoryDisplayFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_POSITION, position)
                    putParcelable(EXTRA_STORY, story)
                }
            }
        }
    }

    private val position: Int by lazy { arguments?.getInt(EXTRA_POSITION) ?: 0 }
    /**
     * Requires the story argument set by newInstance; it is read on first use.
     */
    private val story: Story by lazy { arguments?.getParcelable<Story>(EXTRA_STORY)!! }

    private var imgClose: ImageView? = null
    private var storyOverlay: ConstraintLayout? = null
    private var storyDisplayVideoProgress: ProgressBar? = null
    internal var storiesProgressView: StoriesProgressView? = null
    private var storyDisplayImage: ImageView? = null

    private var textTitle: TranslatableTextDrView? = null
    private var textDescription: TranslatableTextDrView? = null


    private var btnAction: TranslatableTextDrView? = null
    private var layoutFailed: ViewGroup? = null
    private var imgCloseFail: ImageView? = null
    private var imgRefresh: ImageView? = null

    /**
     * The list of frames in the story; counter indexes into it and must stay within 0 until
     * storyFrame.size.
     */
    internal val storyFrame: List<StoryFrame> by lazy { story.frames }

    internal var counter = 0
    /**
     * pressTime is when the last ACTION_DOWN happened. limit is in milliseconds and is how long a
     * press must last before ACTION_UP is reported as consumed.
     */
    internal var pressTime = 0L
    internal var limit = 500L

    /**
     * Tap zones for moving forward and back; the touch listener compares against these by
     * identity.
     */
    internal var next: View? = null
    internal var previous: View? = null

    internal var pageViewOperator: PageViewOperator? = null

    /**
     * Set in the first onResume; resumeCurrentStory does nothing before this, so the progress bar
     * is not resumed before it has been started.
     */
    private var onResumeCalled: Boolean = false

    /**
     * Set when an image fails to load, so that a later successful reload knows it must restart the
     * progress bar that the failure stopped.
     */
    private var imageLoadFailed: Boolean = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_story, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        imgClose = view.findViewById(R.id.imgClose)
        storiesProgressView = view.findViewById(R.id.storiesProgressView)
        storyDisplayImage = view.findViewById(R.id.storyDisplayImage)
        storyDisplayVideoProgress = view.findViewById(R.id.storyDisplayVideoProgress)

        layoutFailed = view.findViewById(R.id.layoutFailed)
        imgCloseFail= view.findViewById(R.id.imgCloseFail)
        imgRefresh = view.findViewById(R.id.imgRefresh)

        textTitle = view.findViewById(R.id.textTitle)
        textDescription = view.findViewById(R.id.textDescription)

        btnAction = view.findViewById(R.id.btnAction)

        next = view.findViewById(R.id.next)
        previous = view.findViewById(R.id.previous)
        storyOverlay = view.findViewById(R.id.storyOverlay)

        // Start from the first unread frame, if any
        counter = if (storyFrame.any { !it.content.read }) {
            // For example, with frames read, read, unread, counter becomes 2; when every frame is
            // read it falls back to 0.
            storyFrame.indexOfFirst { !it.content.read }
        } else 0

        imgClose?.setOnClickListener {
            pageViewOperator?.closeStories()
        }

        updateStory()
        setUpUi()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement PageViewOperator, otherwise this cast throws a
        // ClassCastException.
        this.pageViewOperator = context as PageViewOperator
    }

    override fun onResume() {
        super.onResume()
        onResumeCalled = true
        // A nonzero counter means this page was already positioned, so the saved frame index for
        // this page is reloaded and the bar restarts from that frame.
        if (counter == 0) {
            storiesProgressView?.startStories()
        } else {
            counter = StoriesActivity.progressState.get(arguments?.getInt(EXTRA_POSITION) ?: 0)
            storiesProgressView?.startStories(counter)
            updateStory()
        }
        // Marks the frame shown after resuming as read.
        initSetStoryId(storyFrame[counter].content)
    }

    override fun onPause() {
        super.onPause()
        // Stops the progress bar so it does not keep advancing while the page is off screen.
        storiesProgressView?.abandon()
    }

    override fun onComplete() {
        pageViewOperator?.nextPageView()
    }

    override fun onPrev() {
        // onPrev and onNext clamp at the ends and do nothing there. Otherwise they move one frame,
        // save it for this page, mark it read and redraw.
        if ((counter - 1) < 0) return
        --counter
        savePosition(counter)
        initSetStoryId(storyFrame[counter].content)
        updateStory()
    }

    override fun onNext() {
        if (storyFrame.size <= (counter + 1)) return
        ++counter
        savePosition(counter)
        initSetStoryId(storyFrame[counter].content)
        updateStory()
    }

    override fun onShowStoryOverlay() {
        showStoryOverlay()
    }

    /**
     * Redraws the frame at counter: it shows a loading spinner for video frames or loads the image
     * for others, then refreshes the action button and texts.
     */
    private fun updateStory() {
        if (storyFrame[counter].isVideo) {
            storyDisplayImage?.gone()
            storyDisplayVideoProgress?.visible()
        } else {
            storyDisplayVideoProgress?.gone()
            // The first callback runs when the image loads. After an earlier failure it restarts
            // the bar from the current frame, but only while the fragment is resumed.
            storyDisplayImage?.setImageWithGlideCacheEnabled(storyFrame[counter].imageUrl, {
                if (imageLoadFailed && isResumed) {
                    imageLoadFailed = false
                    storiesProgressView?.startStories(counter)
                }
                layoutFailed?.gone()
                storyDisplayImage?.visible()
            }, {
                // When loading fails, the image is hidden and the progress bar stopped, and the
                // failure layout lets the user close or retry. The takeIf installs the retry
                // listener only once across repeated failures.
                storyDisplayImage?.gone()
                storiesProgressView?.abandon()
                imageLoadFailed = true
                layoutFailed?.visible()
                imgCloseFail?.setOnClickListener { pageViewOperator?.closeStories() }
                imgRefresh?.takeIf { !it.hasOnClickListeners() }?.setOnClickListener {
                    updateStory()
                }
            })
        }

        initActionBtn(storyFrame[counter])
        initSetStoryText(storyFrame[counter].content)
    }

    private fun initSetStoryText(storyContent: StoryFrameContent) {
        // Only non-empty values are applied, so an empty title or colour keeps what the view
        // already shows.
        if (!storyContent.title.isNullOrEmpty()) {
            textTitle?.setText(storyContent.title)
        }
        if (!storyContent.descriptions.isNullOrEmpty()) {
            textDescription?.setText(storyContent.descriptions)
        }
        if (!storyContent.titleColor.isNullOrEmpty()) {
            textTitle?.setTextColor(Color.parseColor(storyContent.titleColor))
        }
        if (!storyContent.descriptionsColor.isNullOrEmpty()) {
            textDescription?.setTextColor(Color.parseColor(storyContent.descriptionsColor))
        }
    }

    private fun initActionBtn(frame: StoryFrame?) {
        // Hides the button and returns when the frame has no action or the action has no text.
        val action = frame?.content?.action?.takeIf { it.text != null } ?: run {
            btnAction?.gone()
            return
        }
        // A colour that cannot be parsed becomes null and is skipped, so the button keeps its
        // default colour.
        val textColor = try { Color.parseColor(action.textColor) } catch (e: Exception) {null.apply { e.printStackTrace() }}
        val bgColor = try { Color.parseColor(action.backgroundColor) } catch (e: Exception) {null.apply { e.printStackTrace() }}
        btnAction?.apply {
            textColor?.let { setTextColor(it) }
            bgColor?.let { backgroundTintList = ColorStateList.valueOf(bgColor)}
            visible()
            setOnClickListener {
                // Each tap is logged for analytics before the link is passed to the host. Without
                // a url, only the event is logged.
                AnalyticalService.trackEvent(MetricType.STORY_BUTTON.value, frame.content.id.toString(), action.url)
                action.url?.let { url -> pageViewOperator?.onStoryActionClicked(url) }
            }
            // Sentence-cases the label, for example "BUY NOW" becomes "Buy now".
            text = action.text!!.lowercase().replaceFirstChar { it.uppercase() }
        }
    }

    /**
     * Notifies the host only for frames not yet marked read.
     */
    private fun initSetStoryId(storyContent: StoryFrameContent) {
        if (!storyContent.read)
            pageViewOperator?.onReadStory(storyContent.id)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setUpUi() {
        // One listener serves both tap zones: vertical swipes close the stories and a long press
        // hides the overlay.
        val onTouchListener = object : OnSwipeTouchListener(requireActivity()) {

            override fun onSwipeTop() {
                pageViewOperator?.closeStories()
            }

            override fun onSwipeBottom() {
                pageViewOperator?.closeStories()
            }

            override fun onClick(view: View) {
                // Tapping next on the last frame moves to the next page instead of skipping.
                // Tapping previous on the first frame moves to the previous page.
                if (view === next) {
                    if (counter == storyFrame.size - 1) {
                        pageViewOperator?.nextPageView()
                    } else {
                        storiesProgressView?.skip()
                    }
                } else if (view === previous) {
                    if (counter == 0) {
                        pageViewOperator?.backPageView()
                    } else {
                        storiesProgressView?.reverse()
                    }
                }
            }

            override fun onLongClick() {
                hideStoryOverlay()
            }

            override fun onTouchView(view: View, event: MotionEvent): Boolean {
                super.onTouchView(view, event)
                return when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Holding a finger down pauses the frame and records the time for the hold
                        // check below.
                        pressTime = System.currentTimeMillis()
                        pauseCurrentStory()
                        pageViewOperator?.checkLastStory()
                        false
                    }
                    MotionEvent.ACTION_UP -> {
                        showStoryOverlay()
                        resumeCurrentStory()
                        // Returns true when the press lasted longer than limit, for example 700 ms
                        // with limit 500.
                        limit < System.currentTimeMillis() - pressTime
                    }
                    else -> false
                }
            }
        }
        previous?.setOnTouchListener(onTouchListener)
        next?.setOnTouchListener(onTouchListener)

        // The bar gets one segment per frame, and every frame lasts 4000 ms. This fragment
        // receives its onNext, onPrev and onComplete callbacks.
        storiesProgressView?.setStoriesCountDebug(storyFrame.size, arguments?.getInt(EXTRA_POSITION) ?: 0)
        storiesProgressView?.setAllStoryDuration(4000L)
        storiesProgressView?.setStoriesListener(this)
    }

    internal fun showStoryOverlay() {
        storyOverlay?.apply {
            // Fades in only when fully hidden, so repeated calls do not restart the animation.
            if (alpha == 0f)
                animate().setDuration(100).alpha(1f).start()
        }
    }

    internal fun hideStoryOverlay() {
        storyOverlay?.apply {
            // Fades out only when fully visible.
            if (alpha == 1f)
                animate().setDuration(200).alpha(0f).start()
        }
    }

    /**
     * Keys the frame index by this page's position, so each page keeps its own progress.
     */
    private fun savePosition(position: Int) {
        StoriesActivity.progressState.put(this.position, position)
    }

    private fun restorePosition(): Int {
        return StoriesActivity.progressState.get(this.position)
    }

    fun pauseCurrentStory() {
        storiesProgressView?.pause()
    }

    fun resumeCurrentStory() {
        // Called from the touch-up handler, and also callable from outside, so it checks that the
        // bar was started in onResume first.
        if (onResumeCalled) {
            showStoryOverlay()
            storiesProgressView?.resume()
        }
    }

    /**
     * Restarts the bar from its start.
     */
    fun resetCurrentStory() {
        showStoryOverlay()
        storiesProgressView?.startStories()
    }
}
