/*
 * Fetches the main screen through DocApi and unwraps it into sign-up blocks.
 */
package ru.velnevan.app.models.data.blocks_sign_up

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi

class BlocksSignUpRepositoryImpl(
    private val docApi: DocApi
) : BlocksSignUpRepository {

    override fun getBlocksSignUpScreen(): Single<List<BlockSignUpScreen>> {
        return docApi.getMainScreen()
            .flatMap { response ->
                if (response.success && response.data != null) {
                    Single.just(response.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }
}
