// Stand-in for the chat UI SDK's chat state (a renamed copy of the Salesforce chat UI SDK's
// internals; the SDK is not served). Values follow the session states the chat core reports.
package app.chat.model

enum class ChatState {
    Ready,
    Initializing,
    Connecting,
    InQueue,
    Connected,
    Ending,
    Disconnected,
}
