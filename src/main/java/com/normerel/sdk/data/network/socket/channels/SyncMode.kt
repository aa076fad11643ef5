/*
 * Two sync modes, EAGER and NONE; these files never read them.
 */
package com.normerel.sdk.data.network.socket.channels

enum class SyncMode { EAGER, NONE }
