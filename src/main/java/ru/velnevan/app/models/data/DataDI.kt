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
 * Each binding resolves its concrete Impl from the Koin graph, so every Impl class needs its own
 * definition in a loaded module. Without one, Koin throws NoBeanDefinitionFoundException the first
 * time the interface is requested, not at startup. An Impl whose constructor asks for its own
 * interface would recurse without end.
 */
val dataModule = module {
    // single keeps one instance per Koin context, created lazily on first request. Every consumer
    // of the interface gets that same object, even if the Impl itself is declared as a factory.
    single<OnBoardingRepository> { get<OnBoardingRepositoryImpl>() }
    single<DoctorsRepository> { get<DoctorsRepositoryImpl>() }
    single<DoctorReviewsRepository> { get<DoctorReviewsRepositoryImpl>() }
    single<MedcardsRepository> { get<MedcardsRepositoryImpl>() }
    single<RegionsRepository> { get<RegionsRepositoryImpl>() }
    single<DocumentsRepository> { get<DocumentsRepositoryImpl>() }
    single<ProfileRepository> { get<ProfileRepositoryImpl>() }
    // The cache must stay single so every consumer reads and writes the same profile data. As a
    // factory, each injection would start with an empty cache.
    single<ProfileCacheDataSource> { get<ProfileMemoryCacheDataSourceImpl>() }
    single<TranslationsRepository> { get<TranslationsRepositoryImpl>() }
    // Same rule as the profile cache: translations cached by one consumer are only visible to
    // others because this instance is shared.
    single<TranslationsCacheDataSource> { get<TranslationsMemoryCacheDataSourceImpl>() }
    single<LocaleRepository> { get<LocaleRepositoryImpl>() }
    // TranslateService lives in the services package but is bound here. Any module that injects it
    // must be loaded together with this one.
    single<TranslateService> { get<TranslateServiceImpl>() }
    single<FilesRepository> { get<FilesRepositoryImpl>() }
    single<ThemeRepository> { get<ThemeRepositoryImpl>() }
    // A shared instance keeps theme state in one place for all screens that read it.
    single<ThemeCacheDataSource> { get<ThemeMemoryCacheDataSourceImpl>() }
    // factory builds a new instance on every request, so nothing held in its fields is shared
    // between consumers. Anything that must outlive one instance has to go through
    // preferenceProvider. It is constructed directly here rather than resolved as an Impl type.
    factory<ThemeInMemoryDataSource> {
        ThemeInMemoryDataSourceImpl(preferenceProvider = get())
    }
    single<BannersRepository> { get<BannersRepositoryImpl>() }
    single<TypesOfConsultationsRepository> { get<TypesOfConsultationsRepositoryImpl>() }
    single<CountriesRepository> { get<CountriesRepositoryImpl>() }
    single<PartnerRepository> { get<PartnerRepositoryImpl>() }
    single<SpecializationsRepository> { get<SpecializationsRepositoryImpl>() }
    single<LanguagesRepository> { get<LanguagesRepositoryImpl>() }
    single<RelationshipsRepository> { get<RelationshipsRepositoryImpl>() }
    single<SexRepository> { get<SexRepositoryImpl>() }
    single<NotificationsRepository> { get<NotificationsRepositoryImpl>() }
    // Shared for the same reason as the other memory caches: a per-consumer instance would hide
    // notifications cached elsewhere.
    single<NotificationsCacheDataSource> { get<NotificationsMemoryCacheDataSourceImpl>() }

    single<BankCardsRepository> { get<BankCardsRepositoryImpl>() }

    single<SupportPhonesRepository> { get<SupportPhonesRepositoryImpl>() }

    single<AppointmentTypesRepository> { get<AppointmentTypesRepositoryImpl>() }
    single<AppointmentSlotsRepository> { get<AppointmentSlotsRepositoryImpl>() }
    single<DoctorSearchItemRepository> { get<DoctorSearchItemRepositoryImpl>() }
    single<ConsultationsRepository> { get<ConsultationsRepositoryImpl>() }
    single<AppointmentCancellationReasonRepository> { get<AppointmentCancellationReasonRepositoryImpl>() }
    single<PartnerLogoRepository> { get<PartnerLogoRepositoryImpl>() }
    single<HostsRepository> { get<HostsRepositoryImpl>() }
    // The API layer's base URL provider is bound in this data module. Removing this module leaves
    // DefaultBaseUrlProvider unresolvable for its consumers.
    single<DefaultBaseUrlProvider> { get<DefaultBaseUrlProviderImpl>() }
    single<TimezoneRepository> { get<TimezoneRepositoryImpl>() }
    single<ClinicRepository> { get<ClinicRepositoryImpl>() }
    single<ClinicFilterRepository> { get<ClinicFilterRepositoryImpl>() }
    single<LaboratoryRepository> { get<LaboratoryRepositoryImpl>() }
    single<DoctorAppointmentInfoRepository> { get<DoctorAppointmentInfoRepositoryImpl>() }
    single<ShopRepository> { get<ShopRepositoryImpl>() }
    single<StoriesRepository> { get<StoriesRepositoryImpl>() }
    single<TelecheckupRepository> { get<TelecheckupRepositoryImpl>() }
    single<ChatAssistantRepository> { get<ChatAssistantRepositoryImpl>() }
    // Chat assistant cache is single so all consumers see one shared cache.
    single<ChatAssistantCacheDataSource> { get<ChatAssistantMemoryCacheDataSourceImpl>() }
    single<NewsletterRepository> { get<NewsletterRepositoryImpl>() }
    single<CreationAppealRepository> { get<CreationAppealRepositoryImpl>() }
    single<AmbulancePhoneRepository> { get<AmbulancePhoneRepositoryImpl>() }
    single<BlocksSignUpRepository> { get<BlocksSignUpRepositoryImpl>() }
    single<DoctorsExpertsRepository> { get<DoctorsExpertsRepositoryImpl>() }
    single<HelpFindingDoctorRepository> { get<HelpFindingDoctorRepositoryImpl>() }
    single<MessageStringRepository> { get<MessageStringRepositoryImpl>() }
    single<InfoAboutUsRepository> { get<InfoAboutUsRepositoryImpl>() }
    single<AnalysisRepository> { get<AnalysisRepositoryImpl>() }
    single<CallCardInfoRepository> { get<CallCardInfoRepositoryImpl>() }
    single<UpdateCheckRepository> { get<UpdateCheckRepositoryImpl>() }
}
