// Stand-in for the chat UI SDK's queue style (a renamed copy of the Salesforce chat UI SDK's
// internals; the SDK is not served): what the queue view shows while the visitor waits.
package app.chat.style

enum class QueueStyle {
    EstimatedWaitTime,
    Position,
}
