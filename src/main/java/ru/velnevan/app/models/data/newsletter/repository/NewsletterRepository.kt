package ru.velnevan.app.models.data.newsletter.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.velnevan.app.models.data.newsletter.Newsletter

/**
 * Both calls fail with a generic error when the server reports no success.
 */
interface NewsletterRepository {
    /**
     * Load the advertising newsletter agreement
     */
    fun loadNewsletter(): Single<Newsletter>

    /**
     * Set the advertising newsletter agreement
     */
    fun setNewsletter(value: Boolean): Completable
}
