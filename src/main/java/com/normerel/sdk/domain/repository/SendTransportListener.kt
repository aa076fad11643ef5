/*
 * Receives a send transport's events: its connection info on connect, each connection-state change
 * as a string, and the info of each new producer.
 */
package com.normerel.sdk.domain.repository

import com.normerel.sdk.domain.entity.mediasoup.ProducerInfo
import com.normerel.sdk.domain.usecase.webrtc.model.SendTransportConnectionInfo

internal interface SendTransportListener {
    fun onConnect(info: SendTransportConnectionInfo)
    fun onConnectionStateChange(newState: String)
    fun onProduce(info: ProducerInfo)
}
