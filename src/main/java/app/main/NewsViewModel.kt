/*
 * Fetches combined news from NewsRepository in viewModelScope and exposes it as read-only
 * LiveData; each getNews call starts a new fetch.
 */
package app.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.repository.NewsRepository

import com.fentafen.athome.api.model.response.news.NewsItem

import kotlinx.coroutines.launch

class NewsViewModel : ViewModel() {

    private var _news = MutableLiveData<List<NewsItem>>()
    var newsItems: LiveData<List<NewsItem>> = _news
        private set

    private var repository: NewsRepository? = NewsRepository()

    fun getNews() {
        viewModelScope.launch {
            // viewModelScope runs on the main thread, which setting value requires.
            _news.value = repository?.getCombinedData()
        }
    }
}
