package ru.velnevan.app.models.services

import org.koin.dsl.module

import ru.velnevan.app.models.services.accept_documents.AcceptDocumentsService
import ru.velnevan.app.models.services.activate_code.ActivateCodeService
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.models.services.analytics.AnalyticService
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.attach_emc_to_product.AttachEmcToProductService
import ru.velnevan.app.models.services.auth.AppAuthorizationService
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.basket.BasketService
import ru.velnevan.app.models.services.bind_bank_card.BindBankCardService
import ru.velnevan.app.models.services.boimetric.BiometricService
import ru.velnevan.app.models.services.buy_product.BuyProductService
import ru.velnevan.app.models.services.calendar.CalendarService
import ru.velnevan.app.models.services.call.CallService
import ru.velnevan.app.models.services.change_language.ChangeLanguageService
import ru.velnevan.app.models.services.change_medcard_photo.ChangeMedcardPhotoService
import ru.velnevan.app.models.services.chat.ChatService
import ru.velnevan.app.models.services.chat.smart.SmartChatService
import ru.velnevan.app.models.services.chat.smart.basket.SmartChatMultiAnswerBasketService
import ru.velnevan.app.models.services.chat.ws.ChatWebSocketService
import ru.velnevan.app.models.services.chat_assistant.ChatAssistantService
import ru.velnevan.app.models.services.chat_assistant.ws.ChatAssistantWebSocketService
import ru.velnevan.app.models.services.check_promo_code.CheckPromoCodeService
import ru.velnevan.app.models.services.confirm_appointment_cancel.ConfirmAppointmentCancelService
import ru.velnevan.app.models.services.confirm_phone.ConfirmPhoneService
import ru.velnevan.app.models.services.confirm_profile_fields.ConfirmProfileFieldsService
import ru.velnevan.app.models.services.create_medcard.CreateMedcardService
import ru.velnevan.app.models.services.current_consultation.CurrentConsultationHolder
import ru.velnevan.app.models.services.deep_links.DeepLinksHandler
import ru.velnevan.app.models.services.deeplinks.DeepLinkResolver
import ru.velnevan.app.models.services.delete_bank_card.DeleteBankCardService
import ru.velnevan.app.models.services.delete_medcard.DeleteMedcardService
import ru.velnevan.app.models.services.device_timezone.DeviceTimezoneService
import ru.velnevan.app.models.services.doctors.LikeDoctorService
import ru.velnevan.app.models.services.doctors_filter.DoctorsFilterService
import ru.velnevan.app.models.services.download_file.DefaultDownloadFileService
import ru.velnevan.app.models.services.download_file.DownloadFileService
import ru.velnevan.app.models.services.esia.EsiaEndpointManager
import ru.velnevan.app.models.services.files.DeleteFilesService
import ru.velnevan.app.models.services.files.EditFileService
import ru.velnevan.app.models.services.files.OpenFileService
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.models.services.formatter.FileSizeFormatter
import ru.velnevan.app.models.services.incoming_call.IncomingCallDataHolder
import ru.velnevan.app.models.services.incoming_call.IncomingCallNotificator
import ru.velnevan.app.models.services.incoming_call.IncomingCallObserver
import ru.velnevan.app.models.services.incoming_call.IncomingCallScreenActiveObserver
import ru.velnevan.app.models.services.incoming_call.RejectIncomingCallService
import ru.velnevan.app.models.services.location.LocationService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentObservable
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentServiceImpl
import ru.velnevan.app.models.services.make_medcard_current.MakeMedcardCurrentService
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.models.services.pin_code.PinCodeService
import ru.velnevan.app.models.services.products.ProductService
import ru.velnevan.app.models.services.profile.ProfileService
import ru.velnevan.app.models.services.push_messages.PushMessagesResolver
import ru.velnevan.app.models.services.push_token.DeliverPushTokenService
import ru.velnevan.app.models.services.queue.QueueService
import ru.velnevan.app.models.services.rate_complete_consultation.RateCompleteConsultationService
import ru.velnevan.app.models.services.refresh_id.RefreshId
import ru.velnevan.app.models.services.registration.EsiaRegistrationService
import ru.velnevan.app.models.services.registration_flow.RegistrationFlowNavigator
import ru.velnevan.app.models.services.save_pdf.SaveDocumentPdfInFileService
import ru.velnevan.app.models.services.select_region.SelectRegionService
import ru.velnevan.app.models.services.speaker.SpeakerService
import ru.velnevan.app.models.services.story.StoryScreenActiveObserver
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService
import ru.velnevan.app.models.services.telecheckup_form_builder.TelecheckupFormBuilder
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.models.services.theme.ThemeService
import ru.velnevan.app.models.services.webrtc.WebRtcService
import ru.velnevan.app.models.services.webrtc.signaling.WebRtcSignalingService

/**
 * Every entry is a Koin single. It is created lazily on first request and kept for the life of the
 * Koin context. Each get() resolves the type of the constructor parameter in its position, so the
 * order of declarations here does not matter. A missing definition or a cycle between these
 * definitions only fails at runtime, when it is first resolved.
 */
val servicesModule = module {
    // This one instance backs both interfaces below, so MainScreenContentService and
    // MainScreenContentObservable share its state. If the next two lines built their own objects,
    // each interface would get a separate instance and they would stop seeing each other's state.
    single<MainScreenContentServiceImpl> { MainScreenContentServiceImpl(get()) }
    // This resolves the concrete single above rather than constructing a new object. Koin looks up
    // by the exact declared type, so the impl must stay registered under
    // MainScreenContentServiceImpl.
    single<MainScreenContentService> { get<MainScreenContentServiceImpl>() }
    single<MainScreenContentObservable> { get<MainScreenContentServiceImpl>() }
    single<AppAuthorizationService> { AppAuthorizationService(get()) }
    single<AndroidPermissionsService> { AndroidPermissionsService(get()) }
    single<LocationService> { LocationService(get()) }
    single<SaveDocumentPdfInFileService> { SaveDocumentPdfInFileService(get()) }
    single<PinCodeService> { PinCodeService(get(), get(), get()) }
    single<WatchOnBoardingService> { WatchOnBoardingService(get(), get(), get()) }
    single<EsiaRegistrationService> { EsiaRegistrationService(get()) }
    single<StartActivitiesManager> { StartActivitiesManager(get(), get(), get(), get()) }
    single<LikeDoctorService> { LikeDoctorService(get(), get()) }
    single<UserAuthorizationService> { UserAuthorizationService(get(), get(), get(), get()) }
    single<CallService> { CallService(get()) }
    single<RateCompleteConsultationService> { RateCompleteConsultationService(get(), get()) }
    single<DeepLinksHandler> { DeepLinksHandler(get(), get(), get(), get(), get(), get(), get()) }
    single<ConfirmPhoneService> { ConfirmPhoneService(get(), get()) }
    single<LoginByPhoneService> { LoginByPhoneService(get(), get(), get(), get(), get()) }
    single<DeepLinkResolver> { DeepLinkResolver(get(), get()) }
    single<FlavorsProvider> { FlavorsProvider(get(), get()) }
    // This takes no dependencies, so creating it never triggers resolution of other definitions.
    single<ActivateCodeService> { ActivateCodeService() }
    single<ConfirmProfileFieldsService> { ConfirmProfileFieldsService(get(), get()) }
    single<ChangeLanguageService> { ChangeLanguageService(get()) }
    single<CreateMedcardService> { CreateMedcardService(get(), get()) }
    single<DateTimeFormatter> { DateTimeFormatter(get()) }
    single<RegistrationFlowNavigator> { RegistrationFlowNavigator(get(), get(), get()) }
    single<EsiaEndpointManager> { EsiaEndpointManager(get(), get()) }
    single<SelectRegionService> { SelectRegionService(get(), get(), get()) }
    single<ShowSupportPhonesService> { ShowSupportPhonesService(get(), get()) }
    single<MakeMedcardCurrentService> { MakeMedcardCurrentService(get(), get()) }
    single<NotificationsService> { NotificationsService(get(), get()) }
    single<DeleteMedcardService> { DeleteMedcardService(get(), get()) }
    single<DoctorsFilterService> { DoctorsFilterService(get(), get()) }
    single<ChangeMedcardPhotoService> { ChangeMedcardPhotoService(get(), get()) }
    single<BindBankCardService> { BindBankCardService(get(), get(), get()) }
    single<DeleteBankCardService> { DeleteBankCardService(get(), get()) }
    single<ConfirmAppointmentCancelService> { ConfirmAppointmentCancelService(get(), get()) }
    single<AppointmentObserverService> { AppointmentObserverService(get()) }
    single<BasketService> { BasketService(get(), get(), get()) }
    single<ProfileService> { ProfileService(get(), get(), get(), get(), get(), get()) }
    single<WebRtcSignalingService> { WebRtcSignalingService(get(), get()) }
    single<WebRtcService> { WebRtcService(get()) }
    single<AcceptDocumentsService> { AcceptDocumentsService(get()) }
    single<DeliverPushTokenService> { DeliverPushTokenService(get(), get(), get()) }
    // There is one get() per constructor parameter, eight in all. Adding or removing a parameter
    // needs a matching change here, while reordering parameters does not.
    single<ChatService> { ChatService(get(), get(), get(), get(), get(), get(), get(), get()) }
    // As a single, all consumers in the process use one ChatWebSocketService instance.
    single<ChatWebSocketService> { ChatWebSocketService(get(), get()) }
    single<SmartChatService> { SmartChatService(get(), get(), get(), get()) }
    single<ProductService> { ProductService(get(), get()) }
    single<AttachEmcToProductService> { AttachEmcToProductService(get()) }
    single<IncomingCallNotificator> { IncomingCallNotificator(get(), get(), get(), get(), get(), get()) }
    // As a single, every consumer receives the same holder, so what one part sets is visible to
    // all. Changing it to a factory would give each consumer its own copy.
    single<CurrentConsultationHolder> { CurrentConsultationHolder() }
    single<SpeakerService> { SpeakerService(get(), get(), get()) }
    single<SmartChatMultiAnswerBasketService> { SmartChatMultiAnswerBasketService() }
    // Koin keys instances by the type in the angle brackets. Requesting DownloadFileService always
    // returns this instance, never the DefaultDownloadFileService single below, even if that class
    // is compatible with it.
    single<DownloadFileService> { DownloadFileService(get(), get()) }
    single<OpenFileService> { OpenFileService(get(), get()) }
    single<ThemeService> { ThemeService(get()) }
    single<PushMessagesResolver> { PushMessagesResolver(get(), get()) }
    single<DeleteFilesService> { DeleteFilesService(get()) }
    single<FileSizeFormatter> { FileSizeFormatter(get()) }
    // This is registered under its own concrete type, separate from DownloadFileService above.
    // Only consumers asking for DefaultDownloadFileService receive it.
    single<DefaultDownloadFileService> { DefaultDownloadFileService(get(), get(), get()) }
    single<EditFileService> { EditFileService(get(), get(), get()) }
    single<DeviceTimezoneService> { DeviceTimezoneService(get()) }
    single<BiometricService> { BiometricService() }
    single<QueueService> { QueueService(get(), get()) }
    single<BuyProductService> { BuyProductService(get(), get(), get(), get()) }
    single<TelecheckupFormBuilder> { TelecheckupFormBuilder(get()) }
    single<TelecheckupService> { TelecheckupService(get(), get(), get(), get()) }
    single<CheckPromoCodeService> { CheckPromoCodeService(get(), get()) }
    // This is shared app-wide for the same reason as CurrentConsultationHolder: all readers and
    // writers must see one instance.
    single<IncomingCallDataHolder> { IncomingCallDataHolder(get()) }
    single<CalendarService> { CalendarService(get(), get()) }
    // This single is shared by every component that checks or updates the screen state. A factory
    // would give each caller a separate, unsynchronised copy.
    single<IncomingCallScreenActiveObserver> { IncomingCallScreenActiveObserver() }
    // This has the same sharing rule as IncomingCallScreenActiveObserver above.
    single<StoryScreenActiveObserver> { StoryScreenActiveObserver() }
    single<RejectIncomingCallService> { RejectIncomingCallService(get(), get()) }
    single<IncomingCallObserver> { IncomingCallObserver(get(), get(), get()) }
    single<ChatAssistantService> { ChatAssistantService(get(), get(), get(), get(), get()) }
    // As a single, all consumers in the process use one ChatAssistantWebSocketService instance.
    single<ChatAssistantWebSocketService> { ChatAssistantWebSocketService(get(), get()) }
    single<RefreshId> { RefreshId(get(), get(), get(), get()) }
    single<AnalyticService> { AnalyticService(get()) }
}
