/*
 * Registers the data layer with Koin: each repository, cache data source, the translate service
 * and the default base URL provider is bound under its interface type to a matching Definition
 * object. Nothing here runs until the module is loaded into a Koin context, and each instance is
 * built only when it is first requested. All bindings but one are singletons, so any state a
 * repository or cache keeps is shared by every consumer that injects it. ThemeInMemoryDataSource
 * alone is a factory and yields a fresh object per request.
 */
package ru.velnevan.app.models.data

import org.koin.dsl.module
import ru.velnevan.app.api.doc.utils.DefaultBaseUrlProvider
import ru.velnevan.app.models.data.ambulance_phone.AmbulancePhoneRepository
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.models.data.appointment_cancellation_reasons.repository.AppointmentCancellationReasonRepository
import ru.velnevan.app.models.data.appointment_types.repository.AppointmentTypesRepository
import ru.velnevan.app.models.data.bank_cards.repository.BankCardsRepository
import ru.velnevan.app.models.data.banners.repository.BannersRepository
import ru.velnevan.app.models.data.blocks_sign_up.BlocksSignUpRepository
import ru.velnevan.app.models.data.call_partner_popup.CallCardInfoRepository
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.chat_assistant.repository.cache.ChatAssistantCacheDataSource
import ru.velnevan.app.models.data.clinic.repository.ClinicRepository
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.countries.repository.CountriesRepository
import ru.velnevan.app.models.data.creation_appeal.repository.CreationAppealRepository
import ru.velnevan.app.models.data.doctor_appointent_info.repository.DoctorAppointmentInfoRepository
import ru.velnevan.app.models.data.doctor_reviews.repository.DoctorReviewsRepository
import ru.velnevan.app.models.data.doctor_search_item.repository.DoctorSearchItemRepository
import ru.velnevan.app.models.data.doctors.repository.DoctorsRepository
import ru.velnevan.app.models.data.doctors_experts.repository.DoctorsExpertsRepository
import ru.velnevan.app.models.data.documents.repository.DocumentsRepository
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.data.help_finding.repository.HelpFindingDoctorRepository
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.data.info_about_us.repository.InfoAboutUsRepository
import ru.velnevan.app.models.data.labaratory.repository.LaboratoryRepository
import ru.velnevan.app.models.data.languages.repository.LanguagesRepository
import ru.velnevan.app.models.data.locale.repository.LocaleRepository
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.message_string.repository.MessageStringRepository
import ru.velnevan.app.models.data.newsletter.repository.NewsletterRepository
import ru.velnevan.app.models.data.notifications.repository.NotificationsRepository
import ru.velnevan.app.models.data.notifications.repository.cache.NotificationsCacheDataSource
import ru.velnevan.app.models.data.on_boarding.repository.OnBoardingRepository
import ru.velnevan.app.models.data.partner.repository.PartnerRepository
import ru.velnevan.app.models.data.partner_logo.repository.PartnerLogoRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.profile.repository.cache.ProfileCacheDataSource
import ru.velnevan.app.models.data.reception_type.repository.TypesOfConsultationsRepository
import ru.velnevan.app.models.data.regions.RegionsRepository
import ru.velnevan.app.models.data.relationships.repository.RelationshipsRepository
import ru.velnevan.app.models.data.sex.SexRepository
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.data.slots.repository.AppointmentSlotsRepository
import ru.velnevan.app.models.data.specializations.repository.SpecializationsRepository
import ru.velnevan.app.models.data.stories.repository.StoriesRepository
import ru.velnevan.app.models.data.support_phones.repository.SupportPhonesRepository
import ru.velnevan.app.models.data.telecheckup.repository.TelecheckupRepository
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.repository.cache.ThemeCacheDataSource
import ru.velnevan.app.models.data.theme.repository.cache.inmemory.ThemeInMemoryDataSource
import ru.velnevan.app.models.data.timezone_region.TimezoneRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.data.translations.repository.cache.TranslationsCacheDataSource
import ru.velnevan.app.models.data.update_check.UpdateCheckRepository
import ru.velnevan.app.models.services.translate.TranslateService

/**
 * Each binding builds its Impl through the matching *Definition object in this package, which
 * resolves the Impl's own dependencies from the scope.
 */
val dataModule = module {
    // single keeps one instance per Koin context, created lazily on first request, so the order of
    // these lines does not set the build order. Every consumer of the interface gets that same
    // object.
    single<OnBoardingRepository>(definition = OnBoardingRepositoryDefinition)
    // The type argument is the key Koin resolves by, so consumers must ask for DoctorsRepository
    // itself. The Impl class is not registered, and asking for it fails at runtime with no
    // definition found. The definition object must return a subtype of the type argument, or this
    // line does not compile.
    single<DoctorsRepository>(definition = DoctorsRepositoryDefinition)
    single<DoctorReviewsRepository>(definition = DoctorReviewsRepositoryDefinition)
    single<MedcardsRepository>(definition = MedcardsRepositoryDefinition)
    single<RegionsRepository>(definition = RegionsRepositoryDefinition)
    single<DocumentsRepository>(definition = DocumentsRepositoryDefinition)
    // The profile repository and its cache are separate singletons. Any class whose Definition
    // resolves ProfileCacheDataSource receives this one shared instance, so whatever state the
    // cache holds is seen by all of its consumers.
    single<ProfileRepository>(definition = ProfileRepositoryDefinition)
    single<ProfileCacheDataSource>(definition = ProfileCacheDataSourceDefinition)
    // Translations follow the same pair pattern as profile: a repository binding and a cache
    // binding, each resolved on its own. The cache is created on the first request, by whichever
    // consumer asks first.
    single<TranslationsRepository>(definition = TranslationsRepositoryDefinition)
    single<TranslationsCacheDataSource>(definition = TranslationsCacheDefinition)
    single<LocaleRepository>(definition = LocaleRepositoryDefinition)
    // TranslateService comes from the services package but is bound in this data module. It
    // becomes resolvable once this module is loaded and, as a single, lives until the Koin context
    // is stopped.
    single<TranslateService>(definition = TranslateServiceDefinition)
    single<FilesRepository>(definition = FilesRepositoryDefinition)
    single<ThemeRepository>(definition = ThemeRepositoryDefinition)
    // ThemeCacheDataSource is a single, while ThemeInMemoryDataSource below is a factory. If a
    // singleton's Definition takes the in-memory source, that singleton keeps the one instance it
    // got at its own creation. Only consumers created later receive fresh factory objects.
    single<ThemeCacheDataSource>(definition = ThemeCacheDefinition)
    // factory builds a new instance on every request, so nothing held in its fields is shared
    // between consumers.
    factory<ThemeInMemoryDataSource>(definition = ThemeInMemoryDefinition)
    // Because creation is lazy, an exception thrown inside a Definition surfaces when this type is
    // first injected, wrapped by Koin. It does not surface when the module is declared or loaded.
    single<BannersRepository>(definition = BannersRepositoryDefinition)
    single<TypesOfConsultationsRepository>(definition = TypesOfConsultationsRepositoryDefinition)
    single<CountriesRepository>(definition = CountriesRepositoryDefinition)
    single<PartnerRepository>(definition = PartnerRepositoryDefinition)
    single<SpecializationsRepository>(definition = SpecializationsRepositoryDefinition)
    single<LanguagesRepository>(definition = LanguagesRepositoryDefinition)
    single<RelationshipsRepository>(definition = RelationshipsRepositoryDefinition)
    single<SexRepository>(definition = SexRepositoryDefinition)
    single<NotificationsRepository>(definition = NotificationsRepositoryDefinition)
    // Shared for the same reason as the other caches: a per-consumer instance would hide
    // notifications cached elsewhere.
    single<NotificationsCacheDataSource>(definition = NotificationsCacheDataSourceDefinition)

    single<BankCardsRepository>(definition = BankCardsRepositoryDefinition)

    single<SupportPhonesRepository>(definition = SupportPhonesRepositoryDefinition)

    // Bindings are keyed by type alone, with no qualifier. A second definition of the same
    // interface in any loaded module would either clash with this one or override it, depending on
    // Koin's override setting.
    single<AppointmentTypesRepository>(definition = AppointmentTypesRepositoryDefinition)
    single<AppointmentSlotsRepository>(definition = AppointmentSlotsRepositoryDefinition)
    single<DoctorSearchItemRepository>(definition = DoctorSearchItemRepositoryDefinition)
    single<ConsultationsRepository>(definition = ConsultationsRepositoryDefinition)
    single<AppointmentCancellationReasonRepository>(definition = AppointmentCancellationReasonRepositoryDefinition)
    single<PartnerLogoRepository>(definition = PartnerLogoRepositoryDefinition)
    single<HostsRepository>(definition = HostsRepositoryDefinition)
    // As a single, every consumer that injects DefaultBaseUrlProvider gets the same provider
    // object, so any value it keeps is common to all of them.
    single<DefaultBaseUrlProvider>(definition = DefaultBaseUrlProviderDefinition)
    single<TimezoneRepository>(definition = TimezoneRepositoryDefinition)
    single<ClinicRepository>(definition = ClinicRepositoryDefinition)
    single<ClinicFilterRepository>(definition = ClinicFilterRepositoryDefinition)
    single<LaboratoryRepository>(definition = LaboratoryRepositoryDefinition)
    single<DoctorAppointmentInfoRepository>(definition = DoctorAppointmentInfoRepositoryDefinition)
    single<ShopRepository>(definition = ShopRepositoryDefinition)
    single<StoriesRepository>(definition = StoriesRepositoryDefinition)
    single<TelecheckupRepository>(definition = TelecheckupRepositoryDefinition)
    single<ChatAssistantRepository>(definition = ChatAssistantRepositoryDefinition)
    // ChatAssistantCacheDataSource is a single, like the profile, translation, theme and
    // notification caches, so one instance is shared by every consumer that resolves it.
    single<ChatAssistantCacheDataSource>(definition = ChatAssistantCacheDefinition)
    single<NewsletterRepository>(definition = NewsletterRepositoryDefinition)
    single<CreationAppealRepository>(definition = CreationAppealRepositoryDefinition)
    single<AmbulancePhoneRepository>(definition = AmbulancePhoneRepositoryDefinition)
    single<BlocksSignUpRepository>(definition = BlocksSignUpRepositoryDefinition)
    single<DoctorsExpertsRepository>(definition = DoctorsExpertsRepositoryDefinition)
    single<HelpFindingDoctorRepository>(definition = HelpFindingDoctorRepositoryDefinition)
    single<MessageStringRepository>(definition = MessageStringRepositoryDefinition)
    single<InfoAboutUsRepository>(definition = InfoAboutUsRepositoryDefinition)
    single<AnalysisRepository>(definition = AnalysisRepositoryDefinition)
    single<CallCardInfoRepository>(definition = CallCardInfoRepositoryDefinition)
    // To add a binding, append one line with the interface as the type argument and its Definition
    // object. A forgotten line is not caught at compile time; it fails only when the type is first
    // resolved.
    single<UpdateCheckRepository>(definition = UpdateCheckRepositoryDefinition)
}
