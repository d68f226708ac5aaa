/*
 * The type argument is a non-null Long list, filled only through BaseResponse defaults.
 */
package ru.velnevan.app.api.doc.responses

class GetUserReviewsResponseBody : BaseResponse<List<Long>>()
