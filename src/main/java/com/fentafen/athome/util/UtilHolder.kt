/*
 * Declares an empty singleton object that has no members at all.
 */
package com.fentafen.athome.util

object UtilHolder
