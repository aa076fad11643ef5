/*
 * Loads native-lib once, when the object is first used, and exposes native functions that each
 * return a string, with boolean parameters choosing between variants.
 */
package com.fentafen.athome

object Keys {
    init {
        System.loadLibrary("native-lib");
    }

    external fun getEncryptedKey(): String;
    external fun secretKEY(isProd: Boolean): String;
    external fun appCenterAppSecret(isAmazon: Boolean): String;
    external fun appCenterAppSecretDebug(isAmazon: Boolean): String;
    external fun appCenterAppSecretSoftLaunch(isAmazon: Boolean): String;
    external fun adobeAppId(isProd: Boolean): String;
    external fun clientGUID(): String;
}
