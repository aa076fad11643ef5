/*
 * Exposes the dashboard base URL as a public compile-time constant.
 */
package com.zalbetia.dxa.buildercommon

/**
 * Portal URL.
 */
public object Portal {
    public const val URL: String = "https://dashboard.example/"
}
