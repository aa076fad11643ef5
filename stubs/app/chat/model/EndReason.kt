// Stand-in for the chat UI SDK's reason a chat ended (a renamed copy of the Salesforce chat UI
// SDK's internals; the SDK is not served).
package app.chat.model

enum class EndReason {
    EndedByClient,
    EndedByAgent,
    NoAgentsAvailable,
    NetworkError,
    Unknown,
}
