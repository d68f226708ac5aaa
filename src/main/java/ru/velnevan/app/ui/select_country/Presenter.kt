/*
 * Builds the filtered country list for the country picker and reports which country was picked.
 * onCreate and each new search phrase re-filter the cached countries and send widgets to the view.
 * A tap on a widget looks the country up by id, passes it to onCountrySelected and then closes the
 * screen.
 */
package ru.velnevan.app.ui.select_country

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.countries.Country
import ru.velnevan.app.models.data.countries.repository.CountriesRepository
import ru.velnevan.app.widgets.countries.CountryItemWidget

class Presenter(view: View) : MvpPresenter<View>(view), KoinComponent {

    private val countriesRepository by inject<CountriesRepository>()

    var onCountrySelected: (Country) -> Unit = {}

    private val countryToPresModelMapper = CountryToPresModelMapper()

    /**
     * Every string contains the empty string, so the first list after onCreate shows all cached
     * countries.
     */
    private var searchPhrase = ""

    override fun onCreate() {
        refreshCountries()
    }

    fun changeSearchPhrase(newSearchPhrase: String) {
        // Skips re-filtering and redrawing when a text event carries the same phrase as before.
        if (searchPhrase == newSearchPhrase) return
        searchPhrase = newSearchPhrase
        refreshCountries()
    }

    private fun refreshCountries() {
        // A country matches if the phrase occurs anywhere in its title or its phone code, with
        // case ignored, so "ru" matches a title containing "Ru".
        val countries = countriesRepository.getAllFromCache().filter {
            it.title.contains(
                other = searchPhrase,
                ignoreCase = true
            ) || it.phoneCode.contains(
                other = searchPhrase,
                ignoreCase = true
            )
        }
        view?.showCountries(mapData(countries))
    }

    private fun mapData(
        countries: List<Country>
    ): List<WidgetItem> {
        return mutableListOf<WidgetItem>().apply {
            countries.forEach {
                val mappedPresModel = countryToPresModelMapper.map(it)
                // The handler receives only the pres model, so it passes the id back to fetch the
                // full Country from the cache.
                mappedPresModel.onClick = { presModel ->
                    onCitySelected(presModel.id)
                }
                add(CountryItemWidget(mappedPresModel))
            }
        }
    }

    private fun onCitySelected(id: Long) {
        // The id comes from a widget built from this cache; !! throws if the lookup returns null.
        val country = countriesRepository.findInCache(id)!!
        onCountrySelected(country)
        // The callback runs first, so the caller gets the country before the screen closes.
        closeScreen()
    }

}
