package com.fentafen.athome.stackwidget

import android.content.Intent
import android.widget.RemoteViewsService
import widget.StackWidgetFactory

/**
 * This is the service that is needed to get the view factory.  The view factory
 * is what provides the view widgets to the widget host.
 */
class StackWidgetService : RemoteViewsService() {
    /**
     * The factory receives the application context rather than this service, together with the
     * intent that requested it.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsService.RemoteViewsFactory = StackWidgetFactory(this.applicationContext, intent)
}
