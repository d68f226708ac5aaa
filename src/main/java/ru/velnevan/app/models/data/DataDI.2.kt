package ru.velnevan.app.models.data

import org.koin.dsl.module

val dataModule = module {
    // Each single is built lazily on its first resolution and then shared for the container's
    // lifetime, so the order of these lines does not set the build order.
    single(createdAtStart = false, definition = DoctorsRepositoryDefinition)
    single(createdAtStart = false, definition = CountriesRepositoryDefinition)
    single(createdAtStart = false, definition = SpecializationsRepositoryDefinition)
    single(createdAtStart = false, definition = BannersRepositoryDefinition)
    single(createdAtStart = false, definition = FilesRepositoryDefinition)
    single(createdAtStart = false, definition = PartnerRepositoryDefinition)
    single(createdAtStart = false, definition = TypesOfConsultationsRepositoryDefinition)
    single(createdAtStart = false, definition = ThemeRepositoryDefinition)
    single(createdAtStart = false, definition = ThemeCacheDefinition)
    // A factory builds a new instance on every resolution, so state held in it is never shared
    // between consumers.
    factory(definition = ThemeInMemoryDefinition)
    single(createdAtStart = false, definition = LanguagesRepositoryDefinition)
    single(createdAtStart = false, definition = TranslationsCacheDefinition)
    single(createdAtStart = false, definition = LocaleRepositoryDefinition)
    single(createdAtStart = false, definition = TranslateServiceDefinition)
    single(createdAtStart = false, definition = OnBoardingRepositoryDefinition)
}
