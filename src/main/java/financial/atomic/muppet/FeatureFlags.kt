package financial.atomic.muppet

import org.json.JSONObject

/**
 * Registered by Page for each "started" event. It injects a script that reports the page's
 * DOMContentLoaded, load and DOM mutations through the page's JS bridge (JsBridge.event), which
 * emits them on the page as domcontentloaded, load and domchange; the native WebView callbacks
 * report none of these three. Mutations are reported at most once per 250 ms, and the script
 * installs itself once per document.
 */
internal class FeatureFlags(private val page: Page) : suspend (Emitter.Event<Any>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<Any>) {
        val bridge = JSONObject.quote(page.name)
        page.evaluate(
            """
            (() => {
                const flag = '__events_' + $bridge;
                if (window[flag]) return;
                window[flag] = true;
                const send = (type) => { try { window[$bridge].event(type); } catch (e) {} };
                document.addEventListener('DOMContentLoaded', () => send('domcontentloaded'));
                window.addEventListener('load', () => send('load'));
                let pending = false;
                const observer = new MutationObserver(() => {
                    if (pending) return;
                    pending = true;
                    setTimeout(() => { pending = false; send('domchange'); }, 250);
                });
                const observe = () => observer.observe(document.documentElement,
                    { childList: true, subtree: true, attributes: true, characterData: true });
                if (document.documentElement) observe();
                else document.addEventListener('DOMContentLoaded', observe);
            })()
            """
        )
    }
}
