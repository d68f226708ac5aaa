/*
 * Declares the Retrofit service contract through which the app talks to its back end. Retrofit
 * builds the implementation at runtime, and each method maps to one HTTP request. Every path is
 * relative and has no leading slash, so it is added onto the path of the base URL the Retrofit
 * instance was built with. @Path arguments fill the braces in the path, @Query arguments become
 * the query string, and @Body objects are serialized by that instance's converter. Nothing is sent
 * until the returned Single, or the Observable from getFile, is subscribed. The interface keeps no
 * state and imposes no order on its calls.
 */
package ru.velnevan.app.api.doc

import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url
import ru.velnevan.app.api.doc.requests.AnalyzeRequestBody
import ru.velnevan.app.api.doc.requests.DeleteBankCardsRequestBody
import ru.velnevan.app.api.doc.requests.PostAddOrderCancellationReasonRequestBody
import ru.velnevan.app.api.doc.requests.PostAgreementsAdvertisingRequestBody
import ru.velnevan.app.api.doc.requests.PostAnalyzesBasketCalculateRequestBody
import ru.velnevan.app.api.doc.requests.PostAnalyzesPaymentConfirmDataRequestBody
import ru.velnevan.app.api.doc.requests.PostAnalyzesPaymentRequestBody
import ru.velnevan.app.api.doc.requests.PostAssistantConfirmationRequestDoctorRequestBody
import ru.velnevan.app.api.doc.requests.PostAssistantCreateRequestDoctorRequestBody
import ru.velnevan.app.api.doc.requests.PostAuthRequestBody
import ru.velnevan.app.api.doc.requests.PostBankCardsCurrentRequestBody
import ru.velnevan.app.api.doc.requests.PostBasketAddDutySlotRequestBody
import ru.velnevan.app.api.doc.requests.PostBasketAddSlotRequestBody
import ru.velnevan.app.api.doc.requests.PostChangeEmailRequestBody
import ru.velnevan.app.api.doc.requests.PostChatMessagePhotoRequestBody
import ru.velnevan.app.api.doc.requests.PostClinicRequestBody
import ru.velnevan.app.api.doc.requests.PostClinicsRequestBody
import ru.velnevan.app.api.doc.requests.PostDoctorsIdReceptionTypesRequestBody
import ru.velnevan.app.api.doc.requests.PostDocumentAgreementsRequestBody
import ru.velnevan.app.api.doc.requests.PostDocumentConsultationRequestBody
import ru.velnevan.app.api.doc.requests.PostFavoriteDoctorAddRequestBody
import ru.velnevan.app.api.doc.requests.PostFavoriteDoctorDelRequestBody
import ru.velnevan.app.api.doc.requests.PostFirebaseSetTokenVoipRequestBody
import ru.velnevan.app.api.doc.requests.PostFirebaseTokenRequestBody
import ru.velnevan.app.api.doc.requests.PostMedcardCurrentRequestBody
import ru.velnevan.app.api.doc.requests.PostMedcardRequestBody
import ru.velnevan.app.api.doc.requests.PostOrdersCancelRequestBody
import ru.velnevan.app.api.doc.requests.PostOrdersDiscountCouponCheckRequestBody
import ru.velnevan.app.api.doc.requests.PostOrdersDiscountCouponRequestBody
import ru.velnevan.app.api.doc.requests.PostPhoneAuthRequestBody
import ru.velnevan.app.api.doc.requests.PostPhoneConfirmationRequestBody
import ru.velnevan.app.api.doc.requests.PostPhoneSendCodeRequestBody
import ru.velnevan.app.api.doc.requests.PostPromoCodeActivateRequestBody
import ru.velnevan.app.api.doc.requests.PostPromoCodeCheckRequestBody
import ru.velnevan.app.api.doc.requests.PostRegionRequestBody
import ru.velnevan.app.api.doc.requests.PostShopProductIdEmcRequestBody
import ru.velnevan.app.api.doc.requests.PostShopProductsBuyInfoRequestBody
import ru.velnevan.app.api.doc.requests.PostShopProductsBuyRequestBody
import ru.velnevan.app.api.doc.requests.PostShopProductsDiscountCouponCheckRequestBody
import ru.velnevan.app.api.doc.requests.PostSmartChatQuestionRequestBody
import ru.velnevan.app.api.doc.requests.PostTelecheckupsStepsIdConsultationDoctorDoctorIdRequestBody
import ru.velnevan.app.api.doc.requests.PostTelecheckupsStepsIdConsultationOrderConfirmRequestBody
import ru.velnevan.app.api.doc.requests.PostTelecheckupsStepsIdConsultationOrderRequestBody
import ru.velnevan.app.api.doc.requests.PostTelecheckupsStepsIdQuestionnaireQuestionListAnswersRequestBody
import ru.velnevan.app.api.doc.requests.PostTelecheckupsStepsIdResearchRequestBody
import ru.velnevan.app.api.doc.requests.PostTelemedByeRequestBody
import ru.velnevan.app.api.doc.requests.PostTelemedJoinRequestBody
import ru.velnevan.app.api.doc.requests.PostTelemedLeaveRequestBody
import ru.velnevan.app.api.doc.requests.PostTimezoneRequestBody
import ru.velnevan.app.api.doc.requests.PostUpdateCheckRequestBody
import ru.velnevan.app.api.doc.requests.PostUserAuthRequestBody
import ru.velnevan.app.api.doc.requests.PostUserFilesChatIdAttachRequestBody
import ru.velnevan.app.api.doc.requests.PostUserFilesCreateRequestBody
import ru.velnevan.app.api.doc.requests.PostUserFilesUpdateIdRequestBody
import ru.velnevan.app.api.doc.requests.PostUserNotificationsRequestBody
import ru.velnevan.app.api.doc.requests.PostUserOrdersIdReviewRequestBody
import ru.velnevan.app.api.doc.requests.PostUserRefreshRequestBody
import ru.velnevan.app.api.doc.responses.DeleteAnalyzesBasketResponseBody
import ru.velnevan.app.api.doc.responses.EmptyResponseBody
import ru.velnevan.app.api.doc.responses.GetAgreementsAdvertisingResponseBody
import ru.velnevan.app.api.doc.responses.GetAnalyzesBasketResponseBody
import ru.velnevan.app.api.doc.responses.GetAnalyzesBasketShortResponseBody
import ru.velnevan.app.api.doc.responses.GetAnalyzesGroupsResponseBody
import ru.velnevan.app.api.doc.responses.GetAnalyzesIdResponseBody
import ru.velnevan.app.api.doc.responses.GetAnalyzesLaboratoriesMapResponseBody
import ru.velnevan.app.api.doc.responses.GetAnalyzesOrderIdResponseBody
import ru.velnevan.app.api.doc.responses.GetAnalyzesResponseBody
import ru.velnevan.app.api.doc.responses.GetAppointmentCancellationReasonsBody
import ru.velnevan.app.api.doc.responses.GetAssistantChatAllowedResponseBody
import ru.velnevan.app.api.doc.responses.GetAssistantChatDataResponseBody
import ru.velnevan.app.api.doc.responses.GetAssistantHelpResponseBody
import ru.velnevan.app.api.doc.responses.GetBankCardsBindResponseBody
import ru.velnevan.app.api.doc.responses.GetBankCardsResponseBody
import ru.velnevan.app.api.doc.responses.GetBannersResponseBody
import ru.velnevan.app.api.doc.responses.GetBasketAutoPayResponseBody
import ru.velnevan.app.api.doc.responses.GetCallCardInfoResponseBody
import ru.velnevan.app.api.doc.responses.GetChatMessageGetListPaginated2ResponseBody
import ru.velnevan.app.api.doc.responses.GetChatSmartSearchResponseBody
import ru.velnevan.app.api.doc.responses.GetChatTokenResponseBody
import ru.velnevan.app.api.doc.responses.GetClinicsFilterSettingsResponseBody
import ru.velnevan.app.api.doc.responses.GetCountriesResponseBody
import ru.velnevan.app.api.doc.responses.GetDoctorsByFullNameResponseBody
import ru.velnevan.app.api.doc.responses.GetDoctorsExpertIdResponseBody
import ru.velnevan.app.api.doc.responses.GetDoctorsExpertResponseBody
import ru.velnevan.app.api.doc.responses.GetDoctorsIdCalendarResponseBody
import ru.velnevan.app.api.doc.responses.GetDoctorsIdResponseBody
import ru.velnevan.app.api.doc.responses.GetDoctorsIdReviewResponseBody
import ru.velnevan.app.api.doc.responses.GetDoctorsIdSlotsResponseBody
import ru.velnevan.app.api.doc.responses.GetDoctorsResponseBody
import ru.velnevan.app.api.doc.responses.GetDocumentAgreementsPublicIdHtmlResponseBody
import ru.velnevan.app.api.doc.responses.GetDocumentAgreementsPublicIdPdfResponseBody
import ru.velnevan.app.api.doc.responses.GetDocumentAgreementsResponseBody
import ru.velnevan.app.api.doc.responses.GetDutySpecializationsResponseBody
import ru.velnevan.app.api.doc.responses.GetEsiaAuthResponseBody
import ru.velnevan.app.api.doc.responses.GetLocaleResponseBody
import ru.velnevan.app.api.doc.responses.GetMainScreenResponseBody
import ru.velnevan.app.api.doc.responses.GetMedcardIdResponseBody
import ru.velnevan.app.api.doc.responses.GetMedcardResponseBody
import ru.velnevan.app.api.doc.responses.GetMobilePaletteResponseBody
import ru.velnevan.app.api.doc.responses.GetOnBoardingResponseBody
import ru.velnevan.app.api.doc.responses.GetOrdersConfirmInfoResponseBody
import ru.velnevan.app.api.doc.responses.GetPartnerAboutResponseBody
import ru.velnevan.app.api.doc.responses.GetPartnerAvailableAboutResponseBody
import ru.velnevan.app.api.doc.responses.GetPartnerResponseBody
import ru.velnevan.app.api.doc.responses.GetPartnersContactsResponseBody
import ru.velnevan.app.api.doc.responses.GetPartnersLogoResponseBody
import ru.velnevan.app.api.doc.responses.GetProductResponseBody
import ru.velnevan.app.api.doc.responses.GetProfileProductsResponseBody
import ru.velnevan.app.api.doc.responses.GetReceptionTypeListResponseBody
import ru.velnevan.app.api.doc.responses.GetReferenceSpecializationsResponseBody
import ru.velnevan.app.api.doc.responses.GetRegionResponseBody
import ru.velnevan.app.api.doc.responses.GetRelationshipsResponseBody
import ru.velnevan.app.api.doc.responses.GetSexResponseBody
import ru.velnevan.app.api.doc.responses.GetShopCheckResponseBody
import ru.velnevan.app.api.doc.responses.GetShopProductsCategoriesResponseBody
import ru.velnevan.app.api.doc.responses.GetShopProductsIdEmcForUpdateResponseBody
import ru.velnevan.app.api.doc.responses.GetShopProductsIdEmcResponseBody
import ru.velnevan.app.api.doc.responses.GetShopProductsResponseBody
import ru.velnevan.app.api.doc.responses.GetShopStoriesResponseBody
import ru.velnevan.app.api.doc.responses.GetSpecializationIdResponseBody
import ru.velnevan.app.api.doc.responses.GetSpecializationsResponseBody
import ru.velnevan.app.api.doc.responses.GetTelecheckupIdStepsResponseBody
import ru.velnevan.app.api.doc.responses.GetTelecheckupsCompletedResponseBody
import ru.velnevan.app.api.doc.responses.GetTelecheckupsResponseBody
import ru.velnevan.app.api.doc.responses.GetTelecheckupsStepsIdConsultationDoctorListResponseBody
import ru.velnevan.app.api.doc.responses.GetTelecheckupsStepsIdConsultationOrderListResponseBody
import ru.velnevan.app.api.doc.responses.GetTelecheckupsStepsIdQuestionnaireQuestionListResponseBody
import ru.velnevan.app.api.doc.responses.GetTelecheckupsStepsIdQuestionnaireQuestionListV2ResponseBody
import ru.velnevan.app.api.doc.responses.GetTelecheckupsStepsIdResearchResponseBody
import ru.velnevan.app.api.doc.responses.GetTimezoneUserResponseBody
import ru.velnevan.app.api.doc.responses.GetTimezonesResponseBody
import ru.velnevan.app.api.doc.responses.GetTranslationsResponseBody
import ru.velnevan.app.api.doc.responses.GetUserFieldsResponseBody
import ru.velnevan.app.api.doc.responses.GetUserFilesIdResponseBody
import ru.velnevan.app.api.doc.responses.GetUserFilesResponseBody
import ru.velnevan.app.api.doc.responses.GetUserNotificationsResponseBody
import ru.velnevan.app.api.doc.responses.GetUserOrderIdResponseBody
import ru.velnevan.app.api.doc.responses.GetUserOrderPdfResponseBody
import ru.velnevan.app.api.doc.responses.GetUserOrdersIdResultResponseBody
import ru.velnevan.app.api.doc.responses.GetUserProfileResponseBody
import ru.velnevan.app.api.doc.responses.GetUserReviewsResponseBody
import ru.velnevan.app.api.doc.responses.GetUserTypesResponseBody
import ru.velnevan.app.api.doc.responses.GetUsersOrdersResponseBody
import ru.velnevan.app.api.doc.responses.PostAnalyzesBasketCalculateResponseBody
import ru.velnevan.app.api.doc.responses.PostAnalyzesBasketResponseBody
import ru.velnevan.app.api.doc.responses.PostAnalyzesPaymentConfirmDataResponseBody
import ru.velnevan.app.api.doc.responses.PostAnalyzesPaymentResponseBody
import ru.velnevan.app.api.doc.responses.PostAssistantConfirmationRequestDoctorResponseBody
import ru.velnevan.app.api.doc.responses.PostAuthResponseBody
import ru.velnevan.app.api.doc.responses.PostBasketAddDutySlotResponseBody
import ru.velnevan.app.api.doc.responses.PostBasketAddSlotResponseBody
import ru.velnevan.app.api.doc.responses.PostChatSmartQuestionResponseBody
import ru.velnevan.app.api.doc.responses.PostClinicsResponseBody
import ru.velnevan.app.api.doc.responses.PostDoctorsIdReceptionTypesResponseBody
import ru.velnevan.app.api.doc.responses.PostDocumentAgreementsResponseBody
import ru.velnevan.app.api.doc.responses.PostOrdersDiscountCouponCheckResponseBody
import ru.velnevan.app.api.doc.responses.PostPhoneAuthResponseBody
import ru.velnevan.app.api.doc.responses.PostPromocodeActivateResponseBody
import ru.velnevan.app.api.doc.responses.PostRegionResponseBody
import ru.velnevan.app.api.doc.responses.PostShopProductsBuyInfoResponseBody
import ru.velnevan.app.api.doc.responses.PostShopProductsBuyResponseBody
import ru.velnevan.app.api.doc.responses.PostShopProductsDiscountCouponCheckResponseBody
import ru.velnevan.app.api.doc.responses.PostShopProductsIdEmcResponseBody
import ru.velnevan.app.api.doc.responses.PostTelecheckupsStepResearchLaboratoryListResponseBody
import ru.velnevan.app.api.doc.responses.PostTelecheckupsStepsIdConsultationDoctorDoctorIdResponseBody
import ru.velnevan.app.api.doc.responses.PostTelecheckupsStepsIdConsultationOrderResponseBody
import ru.velnevan.app.api.doc.responses.PostTelecheckupsStepsIdConsultationorderConfirmResponseBody
import ru.velnevan.app.api.doc.responses.PostTelemedJoinResponseBody
import ru.velnevan.app.api.doc.responses.PostUpdateCheckResponseBody
import ru.velnevan.app.api.doc.responses.PostUserAuthAnonymousResponseBody
import ru.velnevan.app.api.doc.responses.PostUserAuthResponseBody
import ru.velnevan.app.api.doc.responses.PostUserRefreshResponseBody

/**
 * Several methods give Kotlin default values to their parameters. A call that leaves them out goes
 * through a compiler-made helper, which calls the interface method with every value filled in.
 * Retrofit therefore sees the default as a normal argument. A null default is then dropped from
 * the query. A non-null default, such as version2 = true or a new PostTelemedByeRequestBody, is
 * sent like any other value.
 */
interface DocApi {

    @Streaming
    @GET
    fun getFile(@Url fileUrl: String): Observable<ResponseBody>

    /**
     * Sends the serialized PostAuthRequestBody as the POST body of app/auth. This is a different
     * path from user/auth, phone/auth and user/auth-anonymous below, and each has its own request
     * and response types.
     */
    @POST("app/auth")
    fun postAuth(@Body requestBody: PostAuthRequestBody): Single<PostAuthResponseBody>

    /**
     * GET clinic is parsed into GetPartnerResponseBody. POST on the same "clinic" path, postClinic
     * further down, sends a PostClinicRequestBody instead. Both go to one path, and only the verb
     * tells them apart.
     */
    @GET("clinic")
    fun getClinic(): Single<GetPartnerResponseBody>

    @GET("partner/about")
    fun getPartnerAbout(): Single<GetPartnerAboutResponseBody>

    @GET("partner/available-about")
    fun getPartnerAvailableAbout(): Single<GetPartnerAvailableAboutResponseBody>

    @GET("partners/contacts")
    fun getPartnersContacts(): Single<GetPartnersContactsResponseBody>

    @GET("partners/logo")
    fun getPartnersLogo(): Single<GetPartnersLogoResponseBody>

    @GET("assistant-help")
    fun getAssistantHelp(): Single<GetAssistantHelpResponseBody>

    @GET("telecheckups/completed")
    fun getTelecheckupsCompleted(): Single<GetTelecheckupsCompletedResponseBody>

    /**
     * Adding and removing a favorite use two separate paths with two separate body types, not two
     * verbs on one path. Both return EmptyResponseBody, so the caller learns only whether the
     * request succeeded.
     */
    @POST("favorite-doctor/add")
    fun postFavoriteDoctorAdd(@Body body: PostFavoriteDoctorAddRequestBody): Single<EmptyResponseBody>

    @POST("favorite-doctor/del")
    fun postFavoriteDoctorDel(@Body body: PostFavoriteDoctorDelRequestBody): Single<EmptyResponseBody>

    /**
     * Three methods touch timezones. GET timezone/user reads the user's own setting, POST timezone
     * writes it, and GET timezone (getTimezones) returns GetTimezonesResponseBody. Reading and
     * writing use different paths.
     */
    @GET("timezone/user")
    fun getTimezoneUser(): Single<GetTimezoneUserResponseBody>

    @POST("timezone")
    fun postTimezone(@Body body: PostTimezoneRequestBody): Single<EmptyResponseBody>

    /**
     * Retrofit leaves out any query parameter whose value is null, so a call with no arguments is
     * a bare "doctors" request. A list parameter becomes one repeated key per element. For
     * example, degrees = [3, 7] gives "degrees=3&degrees=7". An empty list adds nothing, the same
     * as null.
     */
    @GET("doctors")
    fun getDoctors(
        @Query("search") query: String? = null,
        @Query("specialization_id") specializationId: Long? = null,
        @Query("reception_type_id") receptionId: Long? = null,
        @Query("clinic_id") clinicId: Long? = null,
        @Query("min_price") minPrice: Int? = null,
        @Query("max_price") maxPrice: Int? = null,
        @Query("date") date: String? = null,
        @Query("start_time") startTime: String? = null,
        @Query("end_time") endTime: String? = null,
        @Query("experience_id") experienceId: Long? = null,
        @Query("degrees") degrees: List<Long>? = null,
        @Query("categories") categories: List<Long>? = null
    ): Single<GetDoctorsResponseBody>

    @GET("doctors/{id}")
    fun getDoctorsId(@Path("id") id: Long): Single<GetDoctorsIdResponseBody>

    /**
     * The doctor id goes into the path. specializationId and receptionId are non-null, so they are
     * always sent. clinicId and stepId are nullable but have no defaults, so every caller must
     * pass them explicitly, and a null drops that key. For example, id = 4, specializationId = 2,
     * receptionId = 1, clinicId = null and stepId = null request
     * "doctors/4/calendar?specialization_id=2&reception_type_id=1".
     */
    @GET("doctors/{id}/calendar")
    fun getDoctorsIdCalendar(
        @Path("id") id: Long,
        @Query("specialization_id") specializationId: Long,
        @Query("reception_type_id") receptionId: Long,
        @Query("clinic_id") clinicId: Long?,
        @Query("step_id") stepId: Long?
    ): Single<GetDoctorsIdCalendarResponseBody>

    @GET("doctors/{id}/review")
    fun getDoctorsIdReview(@Path("id") id: Long): Single<GetDoctorsIdReviewResponseBody>

    /**
     * The path placeholder is named doctorId here, where most other doctor paths use {id}. The
     * Kotlin argument fills that segment, and the body carries the rest of the request.
     */
    @POST("doctors/{doctorId}/reception-types")
    fun postDoctorsIdReceptionTypes(
        @Path("doctorId") doctorId: Long,
        @Body body: PostDoctorsIdReceptionTypesRequestBody
    ): Single<PostDoctorsIdReceptionTypesResponseBody>

    @GET("reception-type-list")
    fun getReceptionTypeList(): Single<GetReceptionTypeListResponseBody>

    /**
     * The Kotlin parameter named id fills the {doctor_id} placeholder. The date string is sent as
     * the caller formats it, with Retrofit's usual query encoding. The required and optional keys
     * follow the same pattern as getDoctorsIdCalendar.
     */
    @GET("doctors/{doctor_id}/slots")
    fun getDoctorsDoctorIdSlots(
        @Path("doctor_id") id: Long,
        @Query("date") date: String,
        @Query("specialization_id") specializationId: Long,
        @Query("reception_type_id") receptionId: Long,
        @Query("clinic_id") clinicId: Long?,
        @Query("step_id") stepId: Long?
    ): Single<GetDoctorsIdSlotsResponseBody>

    /**
     * With no argument, category_id is left out and the request is plain shop/products.
     */
    @GET("shop/products")
    fun getShopProducts(@Query("category_id") categoryId: Long? = null): Single<GetShopProductsResponseBody>

    @GET("shop/products/categories")
    fun getShopProductsCategories(): Single<GetShopProductsCategoriesResponseBody>

    @POST("shop/products/buy")
    fun postShopProductsBuy(@Body requestBody: PostShopProductsBuyRequestBody): Single<PostShopProductsBuyResponseBody>

    @POST("shop/products/buy/info")
    fun postShopProductsBuyInfo(@Body requestBody: PostShopProductsBuyInfoRequestBody): Single<PostShopProductsBuyInfoResponseBody>

    @POST("shop/products/discount-coupon/check")
    fun postShopProductsDiscountCouponCheck(@Body body: PostShopProductsDiscountCouponCheckRequestBody): Single<PostShopProductsDiscountCouponCheckResponseBody>

    /**
     * GET and POST on shop/products/{id}/emc share a path. The GET reads into
     * GetShopProductsIdEmcResponseBody, and postShopProductIdEmc below writes a
     * PostShopProductIdEmcRequestBody.
     */
    @GET("shop/products/{id}/emc")
    fun getShopProductsIdEmc(@Path("id") id: Long): Single<GetShopProductsIdEmcResponseBody>

    /**
     * The value passed as orderId is the one that fills {id} in the path.
     */
    @POST("shop/products/{id}/emc")
    fun postShopProductIdEmc(
        @Path("id") orderId: Long,
        @Body body: PostShopProductIdEmcRequestBody
    ): Single<PostShopProductsIdEmcResponseBody>

    /**
     * The "/for-update" suffix selects a separate endpoint with its own response type. Again
     * orderId fills {id}.
     */
    @GET("shop/products/{id}/emc/for-update")
    fun getShopProductsIdEmcForUpdate(@Path("id") orderId: Long): Single<GetShopProductsIdEmcForUpdateResponseBody>

    @GET("shop/check")
    fun getShopCheck(): Single<GetShopCheckResponseBody>

    /**
     * The query key is camel-case receptionTypeId here, while getDoctors uses reception_type_id.
     * Each endpoint's key must be copied exactly as written, because Retrofit sends the
     * annotation's string verbatim.
     */
    @GET("specializations")
    fun getSpecializations(@Query("receptionTypeId") receptionTypeId: Long? = null): Single<GetSpecializationsResponseBody>

    @GET("doctors-by-fullname")
    fun getDoctorsByFullName(): Single<GetDoctorsByFullNameResponseBody>

    @GET("esia/auth")
    fun getEsiaAuth(): Single<GetEsiaAuthResponseBody>

    @GET("specializations-duty")
    fun getDutySpecializations(): Single<GetDutySpecializationsResponseBody>

    @GET("user/fields")
    fun getUserFields(): Single<GetUserFieldsResponseBody>

    /**
     * The body is a plain Map rather than a typed request class, so the keys are whatever the
     * caller puts in. The converter serializes the map as it is given, and an empty map sends an
     * empty object.
     */
    @POST("user/fields")
    fun postUserFields(@Body body: Map<String, String>): Single<EmptyResponseBody>

    @GET("region")
    fun getRegion(): Single<GetRegionResponseBody>

    @POST("region")
    fun postRegion(@Body requestBody: PostRegionRequestBody): Single<PostRegionResponseBody>

    @POST("firebase/token")
    fun postFirebaseToken(@Body body: PostFirebaseTokenRequestBody): Single<EmptyResponseBody>

    /**
     * This uses the same "doctors/{id}" path as getDoctorsId, but it always adds a
     * specializationId query key. The reply is parsed into GetDoctorsExpertIdResponseBody instead
     * of GetDoctorsIdResponseBody, so which method is called decides how the same endpoint's JSON
     * is read. The trailing comma after the last parameter is allowed by Kotlin.
     */
    @GET("doctors/{id}")
    fun getDoctorsExpertId(
        @Path("id") id: Long,
        @Query("specializationId") specializationId: Long,
    ): Single<GetDoctorsExpertIdResponseBody>

    /**
     * The id travels as a query key ("reference/specializations?id=…"), not as a path segment as
     * in getSpecializationId.
     */
    @GET("reference/specializations")
    fun getReferenceSpecializations(@Query("id") id: Long): Single<GetReferenceSpecializationsResponseBody>

    /**
     * The filter parameters mirror getDoctors and follow the same null and list rules, but the
     * query keys differ. specializationId and receptionTypeId are camel-case here, and the rest
     * stay snake-case. With no arguments, the request is a bare "expert-doctors".
     */
    @GET("expert-doctors")
    fun getExpertDoctors(
        @Query("search") query: String? = null,
        @Query("specializationId") specializationId: Long? = null,
        @Query("receptionTypeId") receptionId: Long? = null,
        @Query("clinic_id") clinicId: Long? = null,
        @Query("min_price") minPrice: Int? = null,
        @Query("max_price") maxPrice: Int? = null,
        @Query("date") date: String? = null,
        @Query("start_time") startTime: String? = null,
        @Query("end_time") endTime: String? = null,
        @Query("experience_id") experienceId: Long? = null,
        @Query("degrees") degrees: List<Long>? = null,
        @Query("categories") categories: List<Long>? = null
    ): Single<GetDoctorsExpertResponseBody>

    @POST("firebase/set-token-voip")
    fun postFirebaseSetTokenVoip(@Body body: PostFirebaseSetTokenVoipRequestBody): Single<EmptyResponseBody>

    @GET("on-boarding")
    fun getOnBoarding(): Single<GetOnBoardingResponseBody>

    /**
     * basket/auto-pay and basket/pay are parsed into the same GetBasketAutoPayResponseBody type.
     * getBasketPayInfo always sends orderId, which is a String here rather than the Long used for
     * order ids in most other methods.
     */
    @GET("basket/auto-pay")
    fun getBasketAutoPay(): Single<GetBasketAutoPayResponseBody>

    @GET("basket/pay")
    fun getBasketPayInfo(@Query("orderId") orderId: String): Single<GetBasketAutoPayResponseBody>

    @GET("banners")
    fun getBanners(): Single<GetBannersResponseBody>

    @GET("stories")
    fun getStories(): Single<GetShopStoriesResponseBody>

    @GET("countries")
    fun getCountries(): Single<GetCountriesResponseBody>

    @GET("medcard")
    fun getMedcard(): Single<GetMedcardResponseBody>

    /**
     * The medcard id is placed in the path for both the read here and deleteMedcardId below.
     */
    @GET("medcard/{id}")
    fun getMedcardId(@Path("id") id: Long): Single<GetMedcardIdResponseBody>

    @POST("medcard/current")
    fun postMedcardCurrent(@Body body: PostMedcardCurrentRequestBody): Single<EmptyResponseBody>

    /**
     * medcard/current and medcard are separate POST paths with different body types. Both reply
     * with EmptyResponseBody.
     */
    @POST("medcard")
    fun postMedcard(@Body body: PostMedcardRequestBody): Single<EmptyResponseBody>

    @DELETE("medcard/{id}")
    fun deleteMedcardId(@Path("id") id: Long): Single<EmptyResponseBody>

    @GET("assistant/chatAllowed")
    fun getAssistantChatAllowed(): Single<GetAssistantChatAllowedResponseBody>

    @GET("products")
    fun getProfileProducts(): Single<GetProfileProductsResponseBody>

    /**
     * The two path segments are filled in order from two arguments, so mixing them up silently
     * requests a different product. For example, id = 5 and orderId = 12 produce "products/5/12".
     */
    @GET("products/{id}/{order_id}")
    fun getProduct(@Path("id") id: Long, @Path("order_id") orderId: Long): Single<GetProductResponseBody>

    @GET("locale")
    fun getLocale(): Single<GetLocaleResponseBody>

    /**
     * The locale code is required and is sent as the query key "code".
     */
    @GET("translations")
    fun getTranslations(@Query("code") locale: String): Single<GetTranslationsResponseBody>

    @POST("user/auth")
    fun postUserAuth(@Body body: PostUserAuthRequestBody): Single<PostUserAuthResponseBody>

    @POST("document-agreements")
    fun postDocumentAgreements(@Body body: PostDocumentAgreementsRequestBody): Single<EmptyResponseBody>

    /**
     * Unlike postDocumentAgreements just above, which replies with EmptyResponseBody, this
     * consultation variant returns a PostDocumentAgreementsResponseBody that the caller can read.
     */
    @POST("document-consultation-agreements")
    fun postDocumentConsultationAgreements(@Body body: PostDocumentConsultationRequestBody): Single<PostDocumentAgreementsResponseBody>

    /**
     * The Kotlin names do not match the keys. orderId is sent as productId, and clinicId is sent
     * as partnerId. type is marked encoded = true, so Retrofit inserts it without
     * percent-encoding, and any reserved characters in it must already be encoded by the caller.
     * Each null argument is left out.
     */
    @GET("document-agreements")
    fun getDocumentAgreements(@Query("productId") orderId: Long? = null,
                              @Query("partnerId") clinicId: Long? = null,
                              @Query(value = "type", encoded = true) type: String? = null): Single<GetDocumentAgreementsResponseBody>

    /**
     * The public id is a String path segment that Retrofit URL-encodes. The HTML and PDF variants
     * differ only in the last path segment and the response type, and both take the same optional
     * orderId.
     */
    @GET("document-agreements/{public-id}/html")
    fun getDocumentAgreementsPublicIdHtml(@Path("public-id") id: String,
                                          @Query("orderId") orderId: Long? = null): Single<GetDocumentAgreementsPublicIdHtmlResponseBody>

    @GET("document-agreements/{public-id}/pdf")
    fun getDocumentAgreementsPublicIdPdf(@Path("public-id") id: String,
                                         @Query("orderId") orderId: Long? = null): Single<GetDocumentAgreementsPublicIdPdfResponseBody>

    @GET("user/profile")
    fun getUserProfile(): Single<GetUserProfileResponseBody>

    @POST("user/profile/change_email")
    fun postProfileEmail(@Body body: PostChangeEmailRequestBody): Single<EmptyResponseBody>

    @POST("promocode/activate")
    fun postPromoCodeActivate(@Body body: PostPromoCodeActivateRequestBody): Single<PostPromocodeActivateResponseBody>

    @POST("promocode/check")
    fun postPromoCodeCheck(@Body body: PostPromoCodeCheckRequestBody): Single<EmptyResponseBody>

    @POST("telemed/join")
    fun postTelemedJoin(@Body body: PostTelemedJoinRequestBody): Single<PostTelemedJoinResponseBody>

    @POST("telemed/leave")
    fun postTelemedLeave(@Body body: PostTelemedLeaveRequestBody): Single<EmptyResponseBody>

    @POST
    fun postTelemedBye(@Url url: String, @Body body: PostTelemedByeRequestBody = PostTelemedByeRequestBody()): Single<EmptyResponseBody>

    /**
     * Sends the PostUserRefreshRequestBody and returns a PostUserRefreshResponseBody.
     */
    @POST("user/refresh")
    fun postUserRefresh(@Body body: PostUserRefreshRequestBody): Single<PostUserRefreshResponseBody>

    @POST("update-check")
    fun postUpdateCheck(@Body body: PostUpdateCheckRequestBody): Single<PostUpdateCheckResponseBody>

    @GET("telecheckups")
    fun getTelecheckups(): Single<GetTelecheckupsResponseBody>

    /**
     * The path uses the singular "telecheckup", while the list call and the step calls below use
     * "telecheckups".
     */
    @GET("telecheckup/{id}/steps")
    fun getTelecheckupIdSteps(@Path("id") id: Long): Single<GetTelecheckupIdStepsResponseBody>

    @GET("agreements/advertising")
    fun getAgreementsAdvertising(): Single<GetAgreementsAdvertisingResponseBody>

    @GET("mobile-palettes")
    fun getMobilePalettes(): Single<GetMobilePaletteResponseBody>

    @GET("telecheckups/steps/{id}/research")
    fun getTelecheckupsStepsIdResearch(@Path("id") id: Long): Single<GetTelecheckupsStepsIdResearchResponseBody>

    /**
     * This and the V2 method below call the same path. They differ only in the version2 query key
     * and in the response type the JSON is parsed into.
     */
    @GET("telecheckups/steps/{id}/questionnaire/question-list")
    fun getTelecheckupsStepsIdQuestionnaireQuestionList(@Path("id") id: Long): Single<GetTelecheckupsStepsIdQuestionnaireQuestionListResponseBody>

    /**
     * version2 is a non-null Boolean, so it is always sent. The default gives "?version2=true",
     * and passing false sends "version2=false" rather than leaving the key out.
     */
    @GET("telecheckups/steps/{id}/questionnaire/question-list")
    fun getTelecheckupsStepsIdQuestionnaireQuestionListV2(
        @Path("id") id: Long,
        @Query("version2") version2: Boolean = true
    ): Single<GetTelecheckupsStepsIdQuestionnaireQuestionListV2ResponseBody>

    @GET("telecheckups/steps/{id}/consultation/order/list")
    fun getTelecheckupsStepsIdConsultationOrderList(@Path("id") id: Long): Single<GetTelecheckupsStepsIdConsultationOrderListResponseBody>

    @POST("telecheckups/steps/{id}/consultation/order")
    fun postTelecheckupsStepsIdConsultationOrder(
        @Path("id") id: Long,
        @Body body: PostTelecheckupsStepsIdConsultationOrderRequestBody
    ): Single<PostTelecheckupsStepsIdConsultationOrderResponseBody>

    /**
     * In the path, the confirm step extends "consultation/order" with "/confirm". Both take the
     * step id in {id}, and each sends its own body type.
     */
    @POST("telecheckups/steps/{id}/consultation/order/confirm")
    fun postTelecheckupsStepsIdConsultationOrderConfirm(
        @Path("id") id: Long,
        @Body body: PostTelecheckupsStepsIdConsultationOrderConfirmRequestBody
    ): Single<PostTelecheckupsStepsIdConsultationorderConfirmResponseBody>

    @GET("telecheckups/steps/{id}/consultation/doctor-list")
    fun getTelecheckupsStepsIdConsultationDoctorList(@Path("id") id: Long): Single<GetTelecheckupsStepsIdConsultationDoctorListResponseBody>

    /**
     * Two path segments are filled. id is the step and doctorId is the chosen doctor, so for
     * example id = 9 and doctorId = 3 give "telecheckups/steps/9/consultation/doctor/3".
     */
    @POST("telecheckups/steps/{id}/consultation/doctor/{doctorId}")
    fun postTelecheckupsStepsIdConsultationDoctorDoctorId(
        @Path("id") id: Long,
        @Path("doctorId") doctorId: Long,
        @Body body: PostTelecheckupsStepsIdConsultationDoctorDoctorIdRequestBody
    ): Single<PostTelecheckupsStepsIdConsultationDoctorDoctorIdResponseBody>

    @POST("telecheckups/steps/{id}/research/laboratory-list")
    fun postTelecheckupsStepsResearchLaboratoryList(@Path("id") id: Long): Single<PostTelecheckupsStepResearchLaboratoryListResponseBody>


    /**
     * GET and POST on telecheckups/steps/{id}/research share a path. The POST sends a
     * PostTelecheckupsStepsIdResearchRequestBody and receives EmptyResponseBody.
     */
    @POST("telecheckups/steps/{id}/research")
    fun postTelecheckupsStepsResearch(
        @Path("id") id: Long,
        @Body body: PostTelecheckupsStepsIdResearchRequestBody
    ): Single<EmptyResponseBody>

    @POST("telecheckups/steps/{id}/questionnaire/question-list/answers")
    fun postTelecheckupsStepsIdQuestionnaireQuestionListAnswers(
        @Path("id") id: Long,
        @Body body: PostTelecheckupsStepsIdQuestionnaireQuestionListAnswersRequestBody
    ): Single<EmptyResponseBody>

    @GET("specialization/{id}")
    fun getSpecializationId(@Path("id") specializationId: Long): Single<GetSpecializationIdResponseBody>

    @GET("timezone")
    fun getTimezones(): Single<GetTimezonesResponseBody>

    @GET("user/reviews/empty")
    fun getUserReviewsEmpty(): Single<GetUserReviewsResponseBody>

    /**
     * The orderId argument fills {id}, and the body carries the review.
     */
    @POST("user/orders/{id}/review")
    fun postUserOrdersIdReview(
        @Path("id") orderId: Long,
        @Body body: PostUserOrdersIdReviewRequestBody
    ): Single<EmptyResponseBody>

    /**
     * The reply is parsed into EmptyResponseBody, so the caller receives only whether the request
     * succeeded.
     */
    @POST("assistant/create/request/doctor")
    fun postAssistantCreateRequestDoctor(@Body requestBody: PostAssistantCreateRequestDoctorRequestBody): Single<EmptyResponseBody>

    @GET("user/notifications")
    fun getUserNotifications(): Single<GetUserNotificationsResponseBody>

    /**
     * GET and POST on user/notifications share a path. The POST sends a
     * PostUserNotificationsRequestBody and receives EmptyResponseBody.
     */
    @POST("user/notifications")
    fun postUserNotifications(@Body requestBody: PostUserNotificationsRequestBody): Single<EmptyResponseBody>

    @GET("main-screen")
    fun getMainScreen(): Single<GetMainScreenResponseBody>

    @POST("chat/smart/question")
    fun postChatSmartQuestion(@Body body: PostSmartChatQuestionRequestBody): Single<PostChatSmartQuestionResponseBody>

    @GET("assistant/chatData")
    fun getAssistantChatData(): Single<GetAssistantChatDataResponseBody>

    /**
     * All four query values are required and are always sent. chatId and questionId are Int here,
     * while getChatSmartRefuseSession takes them as Long. offset is passed through as given.
     */
    @GET("chat/smart/search")
    fun getChatSmartSearch(
        @Query("chatId") chatId: Int,
        @Query("questionId") questionId: Int,
        @Query("query") query: String,
        @Query("offset") offset: Int
    ): Single<GetChatSmartSearchResponseBody>

    @GET("chat/smart/refuseSession")
    fun getChatSmartRefuseSession(@Query("chatId") chatId: Long, @Query("questionId") questionId: Long): Single<EmptyResponseBody>

    /**
     * A POST with no body parameter, so Retrofit sends an empty body. The story id goes in the
     * path.
     */
    @POST("stories/{id}/viewed")
    fun postStoriesIdViewed(@Path("id") id: Int): Single<EmptyResponseBody>

    @GET("orders/cancel-reason-list")
    fun getAppointmentCancellationReasons(): Single<GetAppointmentCancellationReasonsBody>

    /**
     * A GET whose reply is EmptyResponseBody, so the caller receives only whether the request
     * succeeded.
     */
    @GET("bank/cards/check-add")
    fun getBankCardsCheckAdd(): Single<EmptyResponseBody>

    /**
     * The order to cancel is identified inside the body. postAddOrderCancellationReason below
     * instead takes the order id in its path.
     */
    @POST("orders/cancel")
    fun postCancelOrder(@Body body: PostOrdersCancelRequestBody): Single<EmptyResponseBody>

    @POST("bank/cards/current")
    fun postBankCardsCurrent(@Body body: PostBankCardsCurrentRequestBody): Single<EmptyResponseBody>

    @GET("bank/cards")
    fun getBankCards(): Single<GetBankCardsResponseBody>

    @HTTP(method = "DELETE", path = "bank/cards", hasBody = true) // @DELETE не позволяет передать @Body
    fun deleteBankCards(@Body body: DeleteBankCardsRequestBody): Single<EmptyResponseBody>

    /**
     * bank/cards is reached with GET, POST to bank/cards/current, and DELETE with a body.
     * bank/cards/bind is a separate GET with its own response type.
     */
    @GET("bank/cards/bind")
    fun getBankCardsBind(): Single<GetBankCardsBindResponseBody>

    /**
     * The trailing "2" is a fixed part of the path, not a parameter. A null messageIdFrom is left
     * out of the query, so the list starts from the beginning.
     */
    @GET("chat/message/get-list-paginated/2")
    fun getChatMessageGetListPaginated2(
        @Query("chatId") chatId: Long,
        @Query("active") active: Boolean,
        @Query("messageIdFrom") messageIdFrom: String?,
        @Query("limit") limit: Int
    ): Single<GetChatMessageGetListPaginated2ResponseBody>

    @POST("chat/message/photo")
    fun postChatMessagePhoto(@Body body: PostChatMessagePhotoRequestBody): Single<EmptyResponseBody>

    @GET("chat/token")
    fun getChatToken(@Query("chatId") chatId: Long): Single<GetChatTokenResponseBody>

    /**
     * Returns a PostAssistantConfirmationRequestDoctorResponseBody, while
     * postAssistantCreateRequestDoctor replies with EmptyResponseBody.
     */
    @POST("assistant/confirmation/request/doctor")
    fun postAssistantConfirmationRequestDoctor(@Body body: PostAssistantConfirmationRequestDoctorRequestBody): Single<PostAssistantConfirmationRequestDoctorResponseBody>

    @GET("call-card-info/{id}")
    fun getCallCardInfo(@Path("id") callCardId: Long): Single<GetCallCardInfoResponseBody>

    /**
     * orders/discount-coupon applies a coupon and replies with EmptyResponseBody. The "/check"
     * variant below replies with a PostOrdersDiscountCouponCheckResponseBody.
     */
    @POST("orders/discount-coupon")
    fun postOrdersDiscountCoupon(@Body body: PostOrdersDiscountCouponRequestBody): Single<EmptyResponseBody>

    @POST("orders/discount-coupon/check")
    fun postOrdersDiscountCouponCheck(@Body body: PostOrdersDiscountCouponCheckRequestBody): Single<PostOrdersDiscountCouponCheckResponseBody>

    /**
     * The Kotlin names do not match the keys. archivedOnly is sent as "show", and medcardId as
     * "emc_id". Both default to null and are then left out, so getUserOrders() requests plain
     * "user/orders".
     */
    @GET("user/orders")
    fun getUserOrders(
        @Query("show") archivedOnly: String? = null,
        @Query("emc_id") medcardId: Long? = null
    ): Single<GetUsersOrdersResponseBody>

    @GET("user/order/{id}")
    fun getUserOrderId(@Path("id") orderId: Long): Single<GetUserOrderIdResponseBody>

    @GET("user/orders/{id}/pdf")
    fun getUserOrderIdPdf(@Path("id") orderId: Long): Single<GetUserOrderPdfResponseBody>

    /**
     * Clinics are listed through a POST with a request body, so the request data travels in the
     * body rather than the query string. clinics/filter below is a plain GET.
     */
    @POST("clinics")
    fun postClinics(@Body body: PostClinicsRequestBody): Single<PostClinicsResponseBody>

    @GET("clinics/filter")
    fun getClinicFilterSettings(): Single<GetClinicsFilterSettingsResponseBody>

    @POST("clinic")
    fun postClinic(@Body body: PostClinicRequestBody): Single<EmptyResponseBody>

    /**
     * A POST with neither body nor arguments. Retrofit sends an empty body, and the reply is
     * parsed into PostUserAuthAnonymousResponseBody.
     */
    @POST("user/auth-anonymous")
    fun postUserAuthAnonymous(): Single<PostUserAuthAnonymousResponseBody>

    @POST("phone/auth")
    fun postPhoneAuth(@Body body: PostPhoneAuthRequestBody): Single<PostPhoneAuthResponseBody>

    /**
     * phone/send-code and phone/confirmation both reply with EmptyResponseBody. Only phone/auth
     * above returns a body the caller can read.
     */
    @POST("phone/send-code")
    fun postPhoneSendCode(@Body requestBody: PostPhoneSendCodeRequestBody): Single<EmptyResponseBody>

    @POST("phone/confirmation")
    fun postPhoneConfirmation(@Body requestBody: PostPhoneConfirmationRequestBody): Single<EmptyResponseBody>

    /**
     * The same AnalyzeRequestBody type is sent to POST analyzes/basket here and to DELETE on that
     * path just below. The verb alone decides whether the item is added or removed.
     */
    @POST("analyzes/basket")
    fun postAnalyzesBasket(@Body requestBody: AnalyzeRequestBody): Single<PostAnalyzesBasketResponseBody>

    @HTTP(method = "DELETE", path = "analyzes/basket", hasBody = true)
    fun deleteAnalyzesBasket(@Body item: AnalyzeRequestBody): Single<DeleteAnalyzesBasketResponseBody>

    @GET("analyzes/basket")
    fun getAnalyzesBasket(): Single<GetAnalyzesBasketResponseBody>

    /**
     * analyzes/basket-short is a separate path with its own, shorter response type, not a query
     * option on analyzes/basket.
     */
    @GET("analyzes/basket-short")
    fun getAnalyzesBasketShort(): Single<GetAnalyzesBasketShortResponseBody>

    @GET("analyzes-groups")
    fun getAnalyzesGroups(): Single<GetAnalyzesGroupsResponseBody>

    /**
     * The query key is hyphenated as "group-id", and the group id is required.
     */
    @GET("analyzes")
    fun getAnalyzes(@Query("group-id") groupId: Long): Single<GetAnalyzesResponseBody>

    @GET("analyzes/{id}")
    fun getAnalyzesId(@Path("id") id: Long): Single<GetAnalyzesIdResponseBody>

    @GET("analyzes/order/{id}")
    fun getAnalyzesOrderId(@Path("id") orderId: Long): Single<GetAnalyzesOrderIdResponseBody>

    @POST("analyzes/basket/calculate")
    fun postAnalyzesBasketCalculate(@Body body: PostAnalyzesBasketCalculateRequestBody): Single<PostAnalyzesBasketCalculateResponseBody>

    /**
     * Each corner coordinate is a nullable String and is dropped on its own when null. A call with
     * no arguments is a bare "analyzes/laboratories/map", and the strings are sent as the caller
     * formats them.
     */
    @GET("analyzes/laboratories/map")
    fun getAnalyzesLaboratoriesMap(
        @Query("bottomRightLatitude") bottomRightLatitude: String? = null,
        @Query("bottomRightLongitude") bottomRightLongitude: String? = null,
        @Query("topLeftLatitude") topLeftLatitude: String? = null,
        @Query("topLeftLongitude") topLeftLongitude: String? = null
    ): Single<GetAnalyzesLaboratoriesMapResponseBody>

    @POST("analyzes/payment")
    fun postAnalyzesPayment(@Body body: PostAnalyzesPaymentRequestBody): Single<PostAnalyzesPaymentResponseBody>

    /**
     * The payment flow has two POST paths, analyzes/payment and analyzes/payment/confirm-data,
     * each with its own request and response types.
     */
    @POST("analyzes/payment/confirm-data")
    fun postAnalyzesPaymentConfirmData(@Body body: PostAnalyzesPaymentConfirmDataRequestBody): Single<PostAnalyzesPaymentConfirmDataResponseBody>

    /**
     * orderId is a nullable String, and without it the request is plain "orders/confirm-info".
     */
    @GET("orders/confirm-info")
    fun getOrdersConfirmInfo(@Query("orderId") orderId: String? = null): Single<GetOrdersConfirmInfoResponseBody>

    /**
     * A POST with no body parameter, so Retrofit sends an empty body.
     */
    @POST("basket/clean")
    fun postBasketClean(): Single<EmptyResponseBody>

    @POST("basket/add-slot")
    fun postBasketAddSlot(@Body body: PostBasketAddSlotRequestBody): Single<PostBasketAddSlotResponseBody>

    /**
     * The duty-slot variant adds "/duty" to the path and uses its own request and response types.
     */
    @POST("basket/add-slot/duty")
    fun postBasketAddDutySlot(@Body body: PostBasketAddDutySlotRequestBody): Single<PostBasketAddDutySlotResponseBody>

    /**
     * This POST carries its only value in the query ("expert-request?expert-doctor-id=…") and
     * sends an empty body.
     */
    @POST("expert-request")
    fun postExpertRequest(@Query("expert-doctor-id") doctorId: Long): Single<EmptyResponseBody>

    @GET("user/files")
    fun getUserFiles(): Single<GetUserFilesResponseBody>

    @GET("user/files/{id}")
    fun getUserFilesId(@Path("id") id: Long): Single<GetUserFilesIdResponseBody>

    @POST("user/files/create")
    fun postUserFilesCreate(@Body body: PostUserFilesCreateRequestBody): Single<EmptyResponseBody>

    @GET("user/files/types")
    fun getUserFilesTypes(): Single<GetUserTypesResponseBody>

    /**
     * fileId fills {id}. The path places "update" before the id rather than after it, unlike most
     * other id paths here.
     */
    @POST("user/files/update/{id}")
    fun postUserFilesUpdateId(@Path("id") fileId: Long, @Body body: PostUserFilesUpdateIdRequestBody): Single<EmptyResponseBody>

    /**
     * chatId fills {chatId}. The body describes the files to attach.
     */
    @POST("user/files/chat/{chatId}/attach")
    fun postUserFilesChatIdAttach(@Path("chatId") chatId: Long, @Body body: PostUserFilesChatIdAttachRequestBody): Single<EmptyResponseBody>

    /**
     * A plain DELETE with no body. The path places "delete" before the file id.
     */
    @DELETE("user/files/delete/{id}")
    fun deleteUserFilesDeleteId(@Path("id") fileId: Long): Single<EmptyResponseBody>

    @GET("relationships")
    fun getRelationships(): Single<GetRelationshipsResponseBody>

    /**
     * The trailing slash is part of the path and is sent as written, so the request URL ends in
     * "sex/list/".
     */
    @GET("sex/list/")
    fun getSex(): Single<GetSexResponseBody>

    @GET("user/orders/{id}/result")
    fun getUserOrdersIdResult(@Path("id") orderId: Long): Single<GetUserOrdersIdResultResponseBody>

    /**
     * The order id goes in the path, and the reason goes in the body.
     */
    @POST("orders/{id}/cancel-reason")
    fun postAddOrderCancellationReason(@Path("id") orderId: Long, @Body body: PostAddOrderCancellationReasonRequestBody): Single<EmptyResponseBody>

    /**
     * POST on agreements/advertising sends a PostAgreementsAdvertisingRequestBody, while GET on
     * the same path, getAgreementsAdvertising, reads a GetAgreementsAdvertisingResponseBody.
     */
    @POST("agreements/advertising")
    fun postAgreementsAdvertising(@Body body: PostAgreementsAdvertisingRequestBody): Single<EmptyResponseBody>
}
