/*
 * Builds JavaScript snippets for WebView evaluation and converts the JSON from the masking query
 * into screen-space Rects. getJSQuery collects the bounding boxes of password inputs and
 * data-cb-mask elements along with the page scroll offsets. mapToRect reads that JSON and projects
 * each box through the WebView's scale, scroll and on-screen position, clamped to its visible
 * area. getJSQueryById measures a single element relative to the viewport.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Rect
import android.webkit.WebView
import org.json.JSONObject

/**
 * Вспомогательный класс для JS-запросов в WebView
 */
object JSMapper {

    /**
     * Получить JS строку запроса для инпутов
     */
    fun getJSQuery(): String {
        // The script evaluates to queryNodes(), its last expression. Boxes come from
        // getBoundingClientRect and so are relative to the viewport, and null is returned when no
        // element matches.
        return """function queryNodes(){
            const nodes = [];
        
            const passwordNodes = Array.from(document.querySelectorAll("input[type='password']"));
            passwordNodes.forEach(function(node) {
                const r = node.getBoundingClientRect();
                nodes.push({
                    "left": r.left,
                    "top": r.top,
                    "right": r.right,
                    "bottom": r.bottom,
                });
            });
        
            const maskedNodes = Array.from(document.querySelectorAll(`[data-cb-mask]`));
            maskedNodes.forEach(function(node) {
                const r = node.getBoundingClientRect();
                nodes.push({
                    "left": r.left,
                    "top": r.top,
                    "right": r.right,
                    "bottom": r.bottom,
                });
            });
        
            if(nodes.length !== 0) {
                return {
                    "scrollX": window.scrollX,
                    "scrollY": window.scrollY,
                    "nodes":nodes
                }
            } else return null;
        } queryNodes();"""
    }

    /**
     * Получить JS строку запроса на основе ID
     */
    fun getJSQueryById(elementId: String): String {
        // JSONObject.quote escapes the id into a quoted JS string literal. If no element has that
        // id, getElementById returns null and the script throws.
        return """function queryNodes(){
            var r = document.getElementById(${JSONObject.quote(elementId)}).getBoundingClientRect();
            return {
                "innerWidth": window.innerWidth,
                "innerHeight": window.innerHeight,
                "left": r.left,
                "top": r.top,
                "width": r.width,
                "height": r.height,
            }
        } queryNodes();"""
    }

    /**
     * Переводит JSON из JS строки в массив Rect`ов
     * @param jsResult - JSON строка
     * @param webView - WebView на основе которого построен JSON
     */
    fun mapToRect(jsResult: String, webView: WebView): List<Rect> {
        val result = mutableListOf<Rect>()

        try {
            // A jsResult that is not a JSON object, such as the text null, throws here, which
            // leads to an empty list.
            val jsonObject = JSONObject(jsResult)

            if (jsonObject.has("nodes")) {
                // These are the page scroll offsets from the script; getInt truncates fractional
                // values.
                val scrollX = jsonObject.getInt("scrollX")
                val scrollY = jsonObject.getInt("scrollY")
                val nodes = jsonObject.getJSONArray("nodes")
                for (i in 0 until nodes.length()) {
                    val node = nodes.getJSONObject(i)
                    val leftR = node.getDouble("left")
                    val topR = node.getDouble("top")
                    val rightR = node.getDouble("right")
                    val bottomR = node.getDouble("bottom")

                    val scale = webView.scale
                    val webViewScrollX = webView.scrollX.toDouble()
                    val webViewScrollY = webView.scrollY.toDouble()
                    val webViewPosition = intArrayOf(0, 0)
                    webView.getLocationOnScreen(webViewPosition)

                    val webViewRect = Rect()
                    webView.getGlobalVisibleRect(webViewRect)

                    // Page coordinates are scaled, shifted to the WebView's screen position and
                    // reduced by its own scroll, then clamped to the visible rect. For example,
                    // left 10, page scrollX 100, scale 2, position 0 and WebView scrollX 200 give
                    // 110*2 + 0 - 200 = 20. A box that is fully off-screen collapses onto the edge
                    // of the visible rect.
                    val leftToVisibleScreen =
                        ((leftR + scrollX) * scale + webViewPosition[0] - webViewScrollX)
                            .coerceAtLeast(webViewRect.left.toDouble())
                            .coerceAtMost(webViewRect.right.toDouble())
                    val rightToVisibleScreen =
                        ((rightR + scrollX) * scale + webViewPosition[0] - webViewScrollX)
                            .coerceAtLeast(webViewRect.left.toDouble())
                            .coerceAtMost(webViewRect.right.toDouble())
                    val topToVisibleScreen =
                        ((topR + scrollY) * scale + webViewPosition[1] - webViewScrollY)
                            .coerceAtLeast(webViewRect.top.toDouble())
                            .coerceAtMost(webViewRect.bottom.toDouble())
                    val bottomToVisibleScreen =
                        ((bottomR + scrollY) * scale + webViewPosition[1] - webViewScrollY)
                            .coerceAtLeast(webViewRect.top.toDouble())
                            .coerceAtMost(webViewRect.bottom.toDouble())

                    // toInt truncates toward zero, so fractional edges are cut down for positive
                    // coordinates.
                    result.add(
                        Rect(
                            leftToVisibleScreen.toInt(),
                            topToVisibleScreen.toInt(),
                            rightToVisibleScreen.toInt(),
                            bottomToVisibleScreen.toInt()
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception is only printed: the loop stops, and the Rects added before the
            // failure are still returned.
            e.printStackTrace()
        }

        return result
    }

}
