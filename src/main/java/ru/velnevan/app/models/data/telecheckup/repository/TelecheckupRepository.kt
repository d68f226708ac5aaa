/*
 * Declares the data operations for telecheckups: the full list, the completed list, the steps of
 * one telecheckup and its medcards info, each returned as a one-shot Rx Single.
 */
package ru.velnevan.app.models.data.telecheckup.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.telecheckup.Telechackup
import ru.velnevan.app.models.data.telecheckup.TelecheckupMedcardsInfo
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep

interface TelecheckupRepository {

    /**
     * The telecheckupId picks which telecheckup's steps or medcards are fetched.
     */
    fun loadTelecheckupStepsFromServer(telecheckupId: Long): Single<List<TelecheckupStep>>
    fun loadTelechackups(): Single<List<Telechackup>>
    fun loadCompletedTelechackups(): Single<List<Telechackup>>
    fun loadMedcardsForTelecheckup(telecheckupId: Long): Single<TelecheckupMedcardsInfo>
}
