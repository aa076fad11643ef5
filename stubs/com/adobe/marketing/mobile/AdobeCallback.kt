// Stand-in for Adobe Mobile Core's AdobeCallback, which is not served here.
package com.adobe.marketing.mobile

fun interface AdobeCallback<T> {
    fun call(value: T)
}
