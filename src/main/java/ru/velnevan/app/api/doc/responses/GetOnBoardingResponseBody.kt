/*
 * Passes a required OnBoardingBanner list positionally as BaseResponse's first argument.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.on_boarding.OnBoardingBanner

class GetOnBoardingResponseBody(data: List<OnBoardingBanner>) : BaseResponse<List<OnBoardingBanner>>(data)
