package browser

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import financial.atomic.muppet.Page
import kotlinx.coroutines.CompletableDeferred

/**
 * Holds the web views of one session in a single container view. Each page's web view is added
 * on top of the earlier ones, so Page.bringToFront and the automation's slide animations move it
 * among its siblings.
 */
class Browser(context: Context) {
    private val container = FrameLayout(context)
    private val attached = CompletableDeferred<Browser>()

    init {
        container.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                attached.complete(this@Browser)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    /**
     * Adds the web view to the container, filling it, and returns the page that controls it.
     */
    fun createPage(webView: WebView): Page {
        container.addView(
            webView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        return Page(this, webView)
    }

    /**
     * The container view, to be shown by the activity.
     */
    fun view(): View = container

    /**
     * Suspends until the container view has first been attached to a window.
     */
    suspend fun await(): Browser = attached.await()

    fun cookieManager(): CookieManager = CookieManager.getInstance()
}
