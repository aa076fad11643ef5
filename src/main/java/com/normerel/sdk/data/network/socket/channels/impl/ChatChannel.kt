/*
 * Keeps the chat history of the chat subject and reports each message to a SocketListener as it
 * moves from in transfer to delivered. A "ready" event compares the old and new state maps and
 * reports every new key, while a "pub" event carries one publication that is matched by text
 * against messages in sendingQueue. sendMessage queues a message and reports it as IN_TRANSFER
 * before sending, and a matching publication later removes it from the queue and stores it in
 * state as DELIVERED. getChatMessages merges state and the queue into one list ordered by
 * timestamp.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.mapper.DoNothingMapper
import com.normerel.sdk.data.mapper.Mapper
import com.normerel.sdk.data.network.socket.channels.Channel
import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.MapStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.domain.entity.ChatMessage
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.util.Logger
import kotlinx.coroutines.delay
import kotlinx.serialization.KSerializer

internal class ChatChannel(transport: SocketTransport, val listener: SocketListener) : MapStateChannel<ChatMessage, ChatMessage>(
    ChannelFactory.Subject.CHAT.id,
    transport
) {
    /**
     * Messages sent but not yet matched to a publication. They stay here and are sent again on
     * every sendMessage call with blank text until a match removes them.
     */
    private val sendingQueue = mutableSetOf<ChatMessage>()

    init {
        registerTransport()
        listen()
    }

    /**
     * Takes the first entry in state sent from this transport's cId with a non-empty name, or an
     * empty string when there is none, so new messages reuse the name the server already shows for
     * this client.
     */
    private fun findOwnName() = state.filter { it.value.from.cId == transport.cId && it.value.from.name.isNotEmpty() }.values.firstOrNull()?.from?.name.orEmpty()

    override val mapper: DoNothingMapper<ChatMessage>
        get() = Mapper.ofEmpty()


    override val serializer: KSerializer<ChatMessage> get() = ChatMessage.serializer()

    private fun listen() {
        on("ready") { args ->
            val oldStateMap: HashMap<String, ChatMessage>? = args[0] as? HashMap<String, ChatMessage>
            val newStateMap: HashMap<String, ChatMessage>? = args[1] as? HashMap<String, ChatMessage>
            if (oldStateMap != null && newStateMap != null) notifyChanges(oldStateMap, newStateMap)
        }.on("pub") { args ->
            val publication: Channel.Publication<ChatMessage>? = args[0] as? Channel.Publication<ChatMessage>
            publication?.let(::processPublication)
        }
    }

    private fun notifyChanges(oldStateMap: HashMap<String, ChatMessage>, newStateMap: HashMap<String, ChatMessage>) {
        (newStateMap.keys - oldStateMap.keys).forEach { key ->
            val message = newStateMap[key] ?: return@forEach
            // The map key becomes the message id, and ownership is true for any cId this transport
            // has held.
            val deliveredMessage = message.copy(id = key, isOwn = transport.hadId(message.from.cId), status = ChatMessage.Status.DELIVERED)
            listener.onChatMessage(deliveredMessage)
        }
    }

    private fun processPublication(publication: Channel.Publication<ChatMessage>) {
        val newMessage = publication.newState
        val delivered =
            searchTransferId(sendingQueue, newMessage)?.let { transferId ->
                sendingQueue.removeAll { it.transferId == transferId }
                newMessage.copy(id = publication.key, isOwn = transport.hadId(newMessage.from.cId), transferId = transferId, status = ChatMessage.Status.DELIVERED)
                    .also { state[publication.key] = it }
            }

        // An unmatched publication counts as own only when its sender cId equals the current
        // transport cId.
        listener.onChatMessage(delivered ?: newMessage.copy(id = publication.key, isOwn = newMessage.from.cId == transport.cId, status = ChatMessage.Status.DELIVERED))
    }

    /**
     * Matches by exact text, so a queued message is found only when the published text is
     * identical.
     */
    private fun searchTransferId(collection: Collection<ChatMessage>, message: ChatMessage): String? {
        val found = collection.filter {
            it.message == message.message
        }
        return when (found.size) {
            0 -> {
                null
            }
            1 -> {
                found.first().transferId
            }
            else -> {
                // distinctBy keeps the first element for each key, so first() is always the first
                // match in the set's insertion order, the oldest queued message with that text.
                found.distinctBy {
                    message.ts - it.ts
                }.first().transferId
            }
        }
    }

    fun getChatMessages(): List<ChatMessage> {
        val stateChats = state.map { entry ->
            entry.key to entry.value.copy(id = entry.key, isOwn = transport.hadId(entry.value.from.cId), status = ChatMessage.Status.DELIVERED)
        }.toMap().values
        // Queued messages keep their IN_TRANSFER status, and the list is sorted by ts in ascending
        // order.
        return (stateChats + sendingQueue.toList()).sortedBy { it.ts }
    }

    suspend fun sendMessage(message: String) {
        var toSend = sendingQueue.toList()
        if (message.isNotBlank()) {
            val ts = System.currentTimeMillis()
            // For ts 1234 the transferId is "m1234".
            val transferId = "m$ts"
            val chat = ChatMessage(
                transferId = transferId,
                message = message,
                from = ChatMessage.From(
                    cId = transport.cId,
                    name = findOwnName()
                ),
                ts = ts,
                isOwn = true,
                status = ChatMessage.Status.IN_TRANSFER
            )
            sendingQueue.add(chat)
            listener.onChatMessage(chat)
            // Non-blank text sends only the new message, while blank text resends everything that
            // was queued.
            toSend = listOf(chat)
        }

        toSend.forEach {
            command("sendMessage", it.message) { response ->
                if (!response.success) {
                    // A failed send only logs a warning, and the message stays in sendingQueue to
                    // be sent again later.
                    Logger.w("Failed to deliver text message")
                }
            }
            // Pauses 50 ms between commands when several queued messages are resent.
            delay(50)
        }
    }
}
