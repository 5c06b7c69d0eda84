package com.brabevel.ui.map.views.route_set_up

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Site
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Start points offered by the route set-up panel for what the user types. With an empty query the
 * site's POIs nearest to the user come first as suggestions, followed by all the others; otherwise
 * the POIs of the site that match the query are offered.
 */
internal class RouteSetupViewModel : ViewModel() {

    private val _suggestions = MutableStateFlow<List<RouteRow.Suggestion>>(emptyList())
    val suggestions: StateFlow<List<RouteRow.Suggestion>> = _suggestions

    private var lastQuery = ""
    private var searchJob: Job? = null

    var site: Site? = null
        set(value) {
            field = value
            onQueryChanged(lastQuery)
        }

    fun onQueryChanged(query: String) {
        lastQuery = query
        val currentSite = site ?: return
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.Default) {
            _suggestions.value = suggestionsFor(currentSite, query.trim())
        }
    }

    private fun suggestionsFor(site: Site, query: String): List<RouteRow.Suggestion> {
        val poiManager = Pointr.getPointr()?.poiManager ?: return emptyList()
        if (query.isNotEmpty()) {
            return poiManager.searchPois(site, query)?.poiList.orEmpty().map { RouteRow.Suggestion(it) }
        }
        val pois = poiManager.getPois(site, emptyList(), true)?.poiList.orEmpty()
        return pois.mapIndexed { index, poi ->
            RouteRow.Suggestion(poi, if (index < SUGGESTED_COUNT) RouteRow.Category.SUGGESTED else RouteRow.Category.ALL)
        }
    }

    companion object {
        private const val SUGGESTED_COUNT = 3
    }
}
