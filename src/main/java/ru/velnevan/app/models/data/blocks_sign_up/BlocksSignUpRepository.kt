/*
 * Declares loading the sign-up screen's blocks as one RxJava Single.
 */
package ru.velnevan.app.models.data.blocks_sign_up

import io.reactivex.Single

interface BlocksSignUpRepository {
    fun getBlocksSignUpScreen(): Single<List<BlockSignUpScreen>>
}
