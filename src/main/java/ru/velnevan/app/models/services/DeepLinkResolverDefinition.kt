/*
 * Koin definition that assembles a DeepLinkResolverImpl from ten collaborators resolved out of the
 * given scope: a composer, the screens and dialogs managers, the main-screen content, basket and
 * login-by-phone services, the clinic-filter, translations and medcards repositories, and the
 * flavors provider. The parameters holder is not used.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.basket.BasketService
import ru.velnevan.app.models.services.deeplinks.DeepLinkResolver
import ru.velnevan.app.models.services.deeplinks.DeepLinkResolverImpl
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.utils.Composer

internal object DeepLinkResolverDefinition : Function2<Scope, ParametersHolder, DeepLinkResolver> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): DeepLinkResolver {
    // Arguments are positional, so they must follow the DeepLinkResolverImpl constructor's order.
    // Every type listed needs a definition reachable from this scope, or this call fails when the
    // resolver is built.
    return DeepLinkResolverImpl(
      scope.get<Composer>(),
      scope.get<ScreensManager>(),
      scope.get<MainScreenContentService>(),
      scope.get<ClinicFilterRepository>(),
      scope.get<TranslationsRepository>(),
      scope.get<MedcardsRepository>(),
      scope.get<BasketService>(),
      scope.get<DialogsManager>(),
      scope.get<LoginByPhoneService>(),
      scope.get<FlavorsProvider>()
    )
  }
}
