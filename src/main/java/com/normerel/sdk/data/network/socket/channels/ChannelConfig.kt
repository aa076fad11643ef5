package com.normerel.sdk.data.network.socket.channels

/**
 * @param id optional - channel ID, default empty
 * @param sync optional - default eager
 * @param serializeWrites optional - default false, whether to serialize write requests
 * @param persistent optional - default true
 * @param durable optional - default false
 * @param autoSubscribe optional - default false, automatically subscribe to channel
 * @param noGlobalHooks optional - default false
 * @param presence optional - default false
 * @param removeOnPresence optional - default false
 * */
internal data class ChannelConfig(
    val id: String = "",
    val sync: SyncMode = SyncMode.EAGER,
    val serializeWrites: Boolean = false,
    val persistent: Boolean = true,
    val durable: Boolean = false,
    val autoSubscribe: Boolean = false,
    val noGlobalHooks: Boolean = false,
    val presence: Boolean = false,
    val removeOnPresence: Boolean = false
)
