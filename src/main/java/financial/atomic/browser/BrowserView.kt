/*
 * A WebView whose back key walks page history and, once there is none, launches a coroutine on the
 * transact scope that dispatches the EXIT_AUTH event and then calls show. The forward key moves
 * forward only when history allows; otherwise it falls through to the default handling.
 */
package financial.atomic.browser

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.webkit.WebView
import financial.atomic.transact.Transact
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class BrowserView(
    val transact: Transact
) : WebView(transact.getContext()) {
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack()
            } else {
                // Both calls run in order inside one coroutine, so show starts only after the
                // dispatch returns.
                transact.getScope().launch {
                    transact.dispatchNativeEvent(Transact.EventType.EXIT_AUTH.value)
                    transact.show()
                }
            }
            // Back is always consumed, so the system never gets this key, even on the exit path.
            return true
        }
        let {
            if (keyCode == KeyEvent.KEYCODE_FORWARD) {
                if (canGoForward()) {
                    goForward()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
