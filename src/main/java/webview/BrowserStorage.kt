package webview

import android.content.Context
import android.webkit.WebView
import browser.Browser

/**
 * Makes the browser of one session on first use and keeps it. The name is set as the tag of the
 * browser's view; debugging turns on WebView content debugging for the app, and false leaves the
 * app's setting as it is.
 */
class BrowserStorage(
    private val context: Context,
    private val name: String,
    private val debuggingEnabled: Boolean
) {
    private var browser: Browser? = null

    fun browser(): Browser = browser ?: Browser(context).also {
        if (debuggingEnabled) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        it.view().tag = name
        browser = it
    }
}
