package com.zalbetia.dxa.common.extensions

/**
 * Screen names become part of the recording folder name (<screenId>-<name>), so characters a file
 * name can't hold are replaced with '_' and surrounding blanks are dropped.
 */
fun String.getValidScreenName(): String =
    trim().replace(Regex("[\\\\/:*?\"<>|\\n\\r\\t]"), "_")
