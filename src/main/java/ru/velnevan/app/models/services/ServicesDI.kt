/*
 * Declares one Koin module that registers every application service as a singleton, each under the
 * interface or class named in its type argument. Each entry pairs that type with a definition
 * value declared elsewhere in this package, and Koin calls that definition to build the instance.
 * Koin builds a `single` on the first request by default, then hands the same object to every
 * later consumer while the Koin context lives. Only the main screen content service is also
 * exposed under a second type by reusing an existing entry. The module takes effect once it is
 * passed to Koin at startup.
 */
package ru.velnevan.app.models.services

import org.koin.core.module.Module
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
 * The module is registered under an explicit `Module` type so it can be listed alongside other
 * modules when Koin starts. Inside the block, entries can appear in any order, because a
 * dependency that a definition needs through `get()` is looked up only when that instance is
 * built.
 */
val servicesModule: Module = module {
    // The concrete implementation is registered under its own class so that the interface binding
    // on the next line can reach the very same object. A consumer asking for
    // `MainScreenContentServiceImpl` directly also gets this shared instance.
    single<MainScreenContentServiceImpl>(definition = MainScreenContentServiceImplDefinition)
    // Aliases the interface to the instance from the line above through `get()`, so both types
    // resolve to one object and share its state. If this used its own definition instead, the
    // interface and the implementation would each get a separate copy.
    single<MainScreenContentService> { get<MainScreenContentServiceImpl>() }
    // This type has a definition of its own rather than a `get<MainScreenContentServiceImpl>()`
    // alias like the line above. Any sharing with the main screen content instance therefore
    // depends entirely on what that definition resolves.
    single<MainScreenContentObservable>(definition = MainScreenContentObservableDefinition)
    single<AppAuthorizationService>(definition = AppAuthorizationServiceDefinition)
    single<AndroidPermissionsService>(definition = AndroidPermissionsServiceDefinition)
    single<LocationService>(definition = LocationServiceDefinition)
    single<SaveDocumentPdfInFileService>(definition = SaveDocumentPdfInFileServiceDefinition)
    // Although the definition value is named as a factory, wrapping it in `single` means Koin
    // calls it once and caches the result. Every consumer of `PinCodeService` therefore shares
    // that instance, and the same holds for the on-boarding entry below.
    single<PinCodeService>(definition = PinCodeServiceFactory)
    single<WatchOnBoardingService>(definition = WatchOnBoardingServiceFactory)
    single<EsiaRegistrationService>(definition = EsiaRegistrationServiceDefinition)
    single<StartActivitiesManager>(definition = StartActivitiesManagerDefinition)
    single<LikeDoctorService>(definition = LikeDoctorServiceDefinition)
    single<UserAuthorizationService>(definition = UserAuthorizationServiceDefinition)
    // The type argument sets the only key under which Koin stores an instance. If a definition
    // returns a subclass, consumers must still request the declared type, because asking for the
    // subclass finds no entry unless it is registered separately.
    single<CallService>(definition = CallServiceDefinition)
    single<RateCompleteConsultationService>(definition = RateCompleteConsultationServiceDefinition)
    single<DeepLinksHandler>(definition = DeepLinksHandlerDefinition)
    single<ConfirmPhoneService>(definition = ConfirmPhoneServiceDefinition)
    single<LoginByPhoneService>(definition = LoginByPhoneServiceDefinition)
    single<DeepLinkResolver>(definition = DeepLinkResolverDefinition)
    single<FlavorsProvider>(definition = FlavorsProviderDefinition)
    single<ActivateCodeService>(definition = ActivateCodeServiceDefinition)
    single<ConfirmProfileFieldsService>(definition = ConfirmProfileFieldsServiceDefinition)
    single<ChangeLanguageService>(definition = ChangeLanguageServiceDefinition)
    single<CreateMedcardService>(definition = CreateMedcardServiceDefinition)
    // Every formatter registered here, dates on this line and file sizes further down, is one
    // shared instance. Any state a formatter keeps is therefore visible to all of its callers.
    single<DateTimeFormatter>(definition = DateTimeFormatterDefinition)
    single<RegistrationFlowNavigator>(definition = RegistrationFlowNavigatorDefinition)
    single<EsiaEndpointManager>(definition = EsiaEndpointManagerDefinition)
    single<SelectRegionService>(definition = SelectRegionServiceDefinition)
    single<ShowSupportPhonesService>(definition = ShowSupportPhonesServiceDefinition)
    single<MakeMedcardCurrentService>(definition = MakeMedcardCurrentServiceDefinition)
    single<NotificationsService>(definition = NotificationsServiceDefinition)
    single<DeleteMedcardService>(definition = DeleteMedcardServiceDefinition)
    single<DoctorsFilterService>(definition = DoctorsFilterServiceDefinition)
    single<ChangeMedcardPhotoService>(definition = ChangeMedcardPhotoServiceDefinition)
    single<BindBankCardService>(definition = BindBankCardServiceDefinition)
    single<DeleteBankCardService>(definition = DeleteBankCardServiceDefinition)
    single<ConfirmAppointmentCancelService>(definition = ConfirmAppointmentCancelServiceDefinition)
    single<AppointmentObserverService>(definition = AppointmentObserverServiceDefinition)
    single<BasketService>(definition = BasketServiceDefinition)
    single<ProfileService>(definition = ProfileServiceDefinition)
    // The signalling service is registered separately from the WebRTC service on the next line. If
    // the WebRTC definition pulls it in with `get()`, Koin builds it first on demand, regardless
    // of the order in this list.
    single<WebRtcSignalingService>(definition = WebRtcSignalingServiceDefinition)
    single<WebRtcService>(definition = WebRtcServiceDefinition)
    single<AcceptDocumentsService>(definition = AcceptDocumentsServiceDefinition)
    single<DeliverPushTokenService>(definition = DeliverPushTokenServiceDefinition)
    // The chat service and its web-socket service are separate singletons. When one definition
    // obtains the other through Koin, both hold the same live socket service object for the whole
    // lifetime of the Koin context.
    single<ChatService>(definition = ChatServiceDefinition)
    single<ChatWebSocketService>(definition = ChatWebSocketServiceDefinition)
    single<SmartChatService>(definition = SmartChatServiceDefinition)
    single<ProductService>(definition = ProductServiceDefinition)
    single<AttachEmcToProductService>(definition = AttachEmcToProductServiceDefinition)
    // Incoming-call handling is spread across several singletons: this notificator, plus the data
    // holder, screen-active observer, reject service and observer further down. Because each is
    // created only once, any state they keep, such as the held call data, survives between calls
    // until Koin is stopped.
    single<IncomingCallNotificator>(definition = IncomingCallNotificatorDefinition)
    single<CurrentConsultationHolder>(definition = CurrentConsultationHolderDefinition)
    single<SpeakerService>(definition = SpeakerServiceDefinition)
    single<SmartChatMultiAnswerBasketService>(definition = SmartChatMultiAnswerBasketServiceDefinition)
    // `DownloadFileService` and `DefaultDownloadFileService` are registered as two separate
    // entries with two separate definitions. Injecting one does not resolve through the other's
    // binding, unlike the aliasing done for the main screen content service.
    single<DownloadFileService>(definition = DownloadFileServiceDefinition)
    single<OpenFileService>(definition = OpenFileServiceDefinition)
    single<ThemeService>(definition = ThemeServiceDefinition)
    single<PushMessagesResolver>(definition = PushMessagesResolverDefinition)
    single<DeleteFilesService>(definition = DeleteFilesServiceDefinition)
    single<FileSizeFormatter>(definition = FileSizeFormatterDefinition)
    // This entry is independent of the `DownloadFileService` entry above. It yields the same
    // object only if its definition resolves that interface binding through `get()`.
    single<DefaultDownloadFileService>(definition = DefaultDownloadFileServiceDefinition)
    single<EditFileService>(definition = EditFileServiceDefinition)
    single<DeviceTimezoneService>(definition = DeviceTimezoneServiceDefinition)
    single<BiometricService>(definition = BiometricServiceDefinition)
    single<QueueService>(definition = QueueServiceDefinition)
    single<BuyProductService>(definition = BuyProductServiceDefinition)
    single<TelecheckupFormBuilder>(definition = TelecheckupFormBuilderDefinition)
    single<TelecheckupService>(definition = TelecheckupServiceDefinition)
    single<CheckPromoCodeService>(definition = CheckPromoCodeServiceDefinition)
    // Holds incoming-call data as a singleton, so whatever a producer stores here stays readable
    // by any later consumer in the same Koin context. The holder keeps that data until it is
    // overwritten or Koin is stopped.
    single<IncomingCallDataHolder>(definition = IncomingCallDataHolderDefinition)
    single<CalendarService>(definition = CalendarServiceDefinition)
    // The incoming-call and story screen observers are app-wide singletons. They are not tied to a
    // screen's lifecycle, so state they record persists after the screen that set it is gone.
    single<IncomingCallScreenActiveObserver>(definition = IncomingCallScreenActiveObserverDefinition)
    single<StoryScreenActiveObserver>(definition = StoryScreenActiveObserverDefinition)
    single<RejectIncomingCallService>(definition = RejectIncomingCallServiceDefinition)
    single<IncomingCallObserver>(definition = IncomingCallObserverDefinition)
    // The chat assistant and its web-socket service follow the same pairing as the regular chat
    // entries above. Each is a separate singleton with its own definition.
    single<ChatAssistantService>(definition = ChatAssistantServiceDefinition)
    single<ChatAssistantWebSocketService>(definition = ChatAssistantWebSocketServiceDefinition)
    // `RefreshId` is registered like the services, with one instance per Koin context.
    single<RefreshId>(definition = RefreshIdDefinition)
    // Adding a service means importing its type and appending one `single` line that names its
    // definition. Registering the same type a second time would make the two entries compete for
    // the same key.
    single<AnalyticService>(definition = AnalyticServiceDefinition)
}
