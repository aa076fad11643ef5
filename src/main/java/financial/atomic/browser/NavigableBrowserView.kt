/*
 * A WebView whose back and forward keys follow page history only while navigable is true. When it
 * is false and history exists, the key is still consumed, so it does nothing. With no history, the
 * key falls through to the default handling.
 */
package financial.atomic.browser

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.webkit.WebView
import financial.atomic.transact.Transact

@SuppressLint("ViewConstructor")
class NavigableBrowserView(
    val transact: Transact
) : WebView(transact.getContext()) {
    /**
     * Setting this to false freezes history moves without letting the keys reach the activity.
     */
    var navigable: Boolean = true
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                if (navigable) {
                    goBack()
                }
                // Returned even when navigable is false; with no back history, the key goes to
                // super instead.
                return true
            }
        }
        let {
            if (keyCode == KeyEvent.KEYCODE_FORWARD) {
                if (canGoForward()) {
                    if (navigable) {
                        goForward()
                    }
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
