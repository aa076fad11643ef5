package com.fentafen.athome;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieManager;

/**
 * Robolectric's cookie store throws for an address that is not a web one (the page's bridge calls,
 * such as login-success-event-call:…), where Android's gives no cookie.
 */
@Implements(CookieManager.class)
public class PageCookies extends ShadowCookieManager {
    private static final CookieManager cookies = new RoboCookieManager() {
        @Override
        public String getCookie(String url) {
            return url.startsWith("http") ? super.getCookie(url) : null;
        }
    };

    @Implementation
    protected static CookieManager getInstance() {
        return cookies;
    }
}
