/*
 * Lets page JavaScript call event(type), which emits that type on the Page.
 */
package financial.atomic.muppet

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import kotlinx.coroutines.launch

class JsBridge(private val page: Page) {
    @Keep
    @JavascriptInterface
    fun event(type: String) = page.scope.launch { page.emit(type) }
}
