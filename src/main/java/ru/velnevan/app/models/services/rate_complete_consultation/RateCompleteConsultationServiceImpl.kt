/*
 * Asks an authorized user to rate a finished consultation and posts the star rating, plus an
 * optional text review, to the server. The flow runs through a server check that stores the
 * consultation id, a star dialog, a dialog offering to write a review, an optional review popup,
 * and finally the post. The fields rateConsultationId, rating and review carry state between these
 * steps. The lifecycle observer creates the disposable container on ON_CREATE and disposes it on
 * ON_DESTROY, so the start and send methods need that container to exist when they run. A stored
 * preference flag suppresses one following check.
 */
package ru.velnevan.app.models.services.rate_complete_consultation

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.api.doc.requests.PostUserOrdersIdReviewRequestBody
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.ui.complete_consultation_review.CompleteConsultationReviewPopup
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.editSharedPrefs
import ru.velnevan.app.utils.getSharedPrefs
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo

class RateCompleteConsultationServiceImpl(private val appContext: Context) : RateCompleteConsultationService, KoinComponent {

    companion object {
        private const val PREFS_FILE_NAME = "RateCompleteConsultationService"

        /**
         * Set by skipRateConsultationsOnNextTry and removed by the first
         * startRateConsultationIfItExists call that reads it as true.
         */
        private const val PREF_KEY_SKIP_NEXT_RATE = "PREF_KEY_SKIP_NEXT_RATE"
    }

    private val docApi = get<ApiProvider>().docApi
    private val translationsRepository: TranslationsRepository by inject()
    private val composer: Composer by inject()
    private val dialogsManager: DialogsManager by inject()
    private val screensManager: ScreensManager by inject()
    private val userAuthorizationService: UserAuthorizationService by inject()

    /**
     * Created only when the observer sees ON_CREATE, so adding a subscription before that event
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Written by checkIfCompleteConsultationExists from the first element of the response data and
     * later used as the order id in sendRating.
     */
    private var rateConsultationId: Long = 0
    private var rating: Int = 0
    private var review: String? = null


    /**
     * Each ON_CREATE replaces the container with a new one, and ON_DESTROY cancels any pending
     * check or post.
     */
    override val lifecycleRateCompleteServiceObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_CREATE) {
            compositeDisposable = CompositeDisposable()
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            compositeDisposable.dispose()
        }
    }


    override fun startRateConsultationIfItExists() {
        val sharedPreferences = appContext.getSharedPrefs(PREFS_FILE_NAME)
        val skipNextRate = sharedPreferences.getBoolean(PREF_KEY_SKIP_NEXT_RATE, false)

        // The flag is removed before returning, so only one call is skipped, and that call makes
        // no authorization check or request.
        if (skipNextRate) {
            appContext.editSharedPrefs(PREFS_FILE_NAME) { remove(PREF_KEY_SKIP_NEXT_RATE) }
            return
        }

        if (!userAuthorizationService.isAuthorized()) {
            return
        }

        val checkCompleteConsultationDisposable = checkIfCompleteConsultationExists()
            .compose(composer.completable())
            .subscribe({
                // Clears values from an earlier prompt, so a previous review is not posted with
                // the new rating.
                rating = 0
                review = null

                showRateConsultationDialog()
            }, {
                // no consultation to rate
            })

        compositeDisposable.add(checkCompleteConsultationDisposable)
    }

    override fun skipRateConsultationsOnNextTry() {
        appContext.editSharedPrefs(PREFS_FILE_NAME) { putBoolean(PREF_KEY_SKIP_NEXT_RATE, true) }
    }

    private fun checkIfCompleteConsultationExists(): Completable {
        return docApi.getUserReviewsEmpty()
            .flatMapCompletable {
                // The result completes only when the response reports success and has non-empty
                // data. A failed response, missing data or an empty list becomes an error, which
                // the caller ignores.
                if (it.success && it.data?.isNotEmpty() == true) {
                    rateConsultationId = it.data[0].toLong()
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }
    }

    private fun showRateConsultationDialog() {
        dialogsManager.showRateDialog(
            title = translationsRepository.findTranslationInCache("add.review.stars.title"),
            preselectedRate = 5,
            positiveActionTitle = translationsRepository.findTranslationInCache("add.review.stars.answer"),
            negativeActionTitle = translationsRepository.findTranslationInCache("add.review.stars.cancel")
        ) { action, i ->
            if (action.action == MenuItemInfo.DEFAULT_ACTION_YES) {
                // Stores the chosen star count; the dialog opens with 5 preselected. Any other
                // action ends the flow without sending anything.
                rating = i

                showSendReviewSuggest()
            }
        }
    }

    private fun showSendReviewSuggest() {
        dialogsManager.showBasicDialog(
            content =
            translationsRepository.findTranslationInCache("add.review.alert.description"),
            positiveActionTitle =
            translationsRepository.findTranslationInCache("add.review.alert.white"),
            negativeActionTitle =
            translationsRepository.findTranslationInCache("add.review.alert.cancel")
        ) {
            // Yes opens the review popup. Any other action posts the rating right away with review
            // still null.
            if (it.action == MenuItemInfo.DEFAULT_ACTION_YES) {
                showReviewPopup()
            } else {
                sendRating()
            }
        }
    }

    private fun showReviewPopup() {
        val popup = CompleteConsultationReviewPopup()
        // The review text is saved before sendRating runs, so the post includes it.
        popup.onMessageSaved = {
            review = it

            sendRating()
        }

        screensManager.showScreen(popup)
    }

    private fun sendRating() {
        val saveReviewDisposable = docApi.postUserOrdersIdReview(
            orderId = rateConsultationId,
            body = PostUserOrdersIdReviewRequestBody(rating, review ?: "")
        )
            .flatMapCompletable {
                // A response whose success flag is false goes through the error branch, and the
                // error message is shown instead of the thanks notification.
                if (it.success) {
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }
            .compose(composer.completable())
            .subscribe({
                dialogsManager.showNotification(
                    translationsRepository.findTranslationInCache("consultation.review.thanks")
                )
            }, {
                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
            })

        compositeDisposable.add(saveReviewDisposable)
    }
}
