/*
 * Supplies the news widget's collection views by returning a NewsRemoteViewsFactory built from the
 * application context and the binding intent.
 */
package com.fentafen.athome.news

import android.content.Intent
import android.widget.RemoteViewsService
import app.news.ui.NewsRemoteViewsFactory

class NewsWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return NewsRemoteViewsFactory(
            applicationContext,
            intent
        )
    }
}
